/*
 * A station reading whose temperature is null when absent.
 */
package com.ixsadex.villes.data.model

import kotlinx.serialization.Serializable

@Serializable
data class Station(
    val temp: Double? = null
)
