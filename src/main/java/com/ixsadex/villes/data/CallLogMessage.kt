/*
 * Builds a deferred log message naming the URL of the request behind a response.
 */
package com.ixsadex.villes.data

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.request

class CallLogMessage(
    private val response: HttpResponse
): () -> String {
    override fun invoke(): String = "API call: ${response.request.url}"
}
