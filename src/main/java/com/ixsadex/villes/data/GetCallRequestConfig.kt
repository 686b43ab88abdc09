/*
 * Supplies a request-builder function whose body leaves the builder unchanged.
 */
package com.ixsadex.villes.data

import io.ktor.client.request.HttpRequestBuilder

object GetCallRequestConfig: (HttpRequestBuilder) -> Unit {
    override fun invoke(builder: HttpRequestBuilder) {
        // No extra request configuration
    }
}
