/*
 * Serializable list of Photo entries paired with the generationDate string from the same payload.
 */
package com.ixsadex.villes.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PhotosList(
    val generationDate: String,
    val photo: List<Photo>
)
