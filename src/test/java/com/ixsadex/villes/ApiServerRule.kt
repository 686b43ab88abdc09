/*
 * A JUnit rule that runs the local API server for one test, exposes it as server, and can swap it
 * for a socket that never replies.
 */
package com.ixsadex.villes

import apistub.ApiServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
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

    /** Runs [block] with, in the stand-in's place, a server that takes each request and never answers, until it closes. */
    fun silent(block: () -> Unit) {
        // The port is read before stopping, so the socket takes the same address the app already
        // uses.
        val port = server.port
        server.stop()
        // The socket is created unbound so reuseAddress can be set before the bind, which lets it
        // take the port right after the server released it; use closes it once block returns.
        ServerSocket().use { silent ->
            silent.reuseAddress = true
            silent.bind(InetSocketAddress(InetAddress.getLoopbackAddress(), port))
            block()
        }
    }

    override fun after() {
        server.stop()
        System.clearProperty("villes.api.url")
    }
}
