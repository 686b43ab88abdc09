/*
 * The saint of the day, with sunrise and sunset, kept as the server's strings.
 */
package com.ixsadex.villes.data.model

import kotlinx.serialization.Serializable

@Serializable
data class Ephemeride(
    val saint: String,
    val sunrise: String,
    val sunset: String
)
