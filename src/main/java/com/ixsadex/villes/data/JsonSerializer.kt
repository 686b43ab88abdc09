/*
 * Shared Json config that tolerates unknown keys and lenient input, and omits null properties when
 * encoding.
 */
package com.ixsadex.villes.data

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json

@ExperimentalSerializationApi
val jsonSerializer = Json {
    explicitNulls = false
    isLenient = true
    ignoreUnknownKeys = true
}
