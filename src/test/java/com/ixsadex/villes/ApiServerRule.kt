package com.ixsadex.villes

import apistub.ApiServer
import org.junit.rules.ExternalResource

/**
 * Starts the API stand-in (stubs/server) on a free port of 127.0.0.1 and points the app at it
 * through `villes.api.url`, which API reads when Koin builds it: order this rule before the
 * activity rule.
 */
class ApiServerRule : ExternalResource() {
    lateinit var server: ApiServer
        private set

    override fun before() {
        server = ApiServer().start()
        System.setProperty("villes.api.url", server.baseUrl)
    }

    override fun after() {
        server.stop()
        System.clearProperty("villes.api.url")
    }
}
