/*
 * Represents an API call's outcome: success with data, a retry marker, or an error with optional
 * exception, message and status.
 */
package com.ixsadex.villes.data

import io.ktor.http.HttpStatusCode

sealed class APIResult<T>(
    open val data: T? = null,
    open val responseCode: HttpStatusCode? = null
) {
    object Retry: APIResult<Nothing>()
    data class Success<T>(override val data: T) : APIResult<T>()
    /**
     * Error forces data to null; Unauthorized and Deserialized require an exception and leave
     * responseCode null.
     */
    open class Error<T>(
        open val exception: Exception? = null,
        open val message: String? = null,
        override val responseCode: HttpStatusCode? = null
    ) : APIResult<T>(data = null)
    data class Unauthorized<T>(override val exception: Exception, override val message: String? = null) : Error<T>(exception, message)
    data class Deserialized<T>(override val exception: Exception, override val message: String? = null) : Error<T>(exception, message)
}
