package com.ixsadex.villes.data.model

import kotlinx.serialization.Serializable

/**
 * windDirection is a compass point (N, NE, E, SE, S, SW, W, NW); a gust of 0 or less means none.
 */
@Serializable
data class Summary(
    val rainProbability: Int,
    val rain: String? = null,
    val windSpeed: Int,
    val windDirection: String,
    val gust: Int,
    val tempGap: Int? = null
)
