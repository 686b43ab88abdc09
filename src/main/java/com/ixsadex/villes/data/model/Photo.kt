/*
 * One photo, known only by its image URL.
 */
package com.ixsadex.villes.data.model

import kotlinx.serialization.Serializable

@Serializable
data class Photo(
    val url: String
)
