/*
 * A city's name and coordinates, as read from JSON.
 */
package com.ixsadex.villes.data.model

import kotlinx.serialization.Serializable

@Serializable
data class City(
    val name: String,
    val lat: Double,
    val lon: Double
)
