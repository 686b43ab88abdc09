/*
 * Ktor response exception for unauthorized calls, whose message names the requested URL and the
 * response status.
 */
package com.ixsadex.villes.data

import io.ktor.client.plugins.ResponseException
import io.ktor.client.statement.HttpResponse

class UserUnauthorizedException(response: HttpResponse, cachedResponseText: String) :
    ResponseException(response, cachedResponseText) {
    override val message = "Unauthorized call: ${response.call.request.url}. Status: ${response.status}."
}
