package com.ixsadex.villes.data.model

import kotlinx.serialization.Serializable

/**
 * pictoFile is the URL of an SVG picto.
 */
@Serializable
data class Entry(
    val pictoFile: String,
    val temp: Int
)
