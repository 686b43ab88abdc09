package com.ixsadex.villes.data.model

import kotlinx.serialization.Serializable

/**
 * step is the hour of the entry as a string, such as "14".
 */
@Serializable
data class EntryAuto(
    val step: String? = null,
    val pictoFile: String,
    val temp: Double? = null,
    val tmax: Double? = null,
    val precipitation: Double,
    val windSpeed: Int,
    val windShortDirection: String
)
