/*
 * Serializable average plus max and min values, each with its year.
 */
package com.ixsadex.villes.data.model

import kotlinx.serialization.Serializable

@Serializable
data class Max(
    val average: String,
    val max: String,
    val maxYear: Int,
    val min: String,
    val minYear: Int
)
