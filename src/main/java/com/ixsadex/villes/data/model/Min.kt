package com.ixsadex.villes.data.model

import kotlinx.serialization.Serializable

/**
 * Same shape as Max: values stay strings as received; only the record years are integers.
 */
@Serializable
data class Min(
    val average: String,
    val max: String,
    val maxYear: Int,
    val min: String,
    val minYear: Int
)
