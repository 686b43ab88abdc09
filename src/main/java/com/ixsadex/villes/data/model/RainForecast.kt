/*
 * Serializable pair of image strings whose snake_case property names serve directly as the JSON
 * keys.
 */
package com.ixsadex.villes.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RainForecast(
    val france_image: String,
    val local_image: String
)
