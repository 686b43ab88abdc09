/*
 * Holds one JSON-decoded news entry; chapo is read from the shortDescription key.
 */
package com.ixsadex.villes.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NewsItem(
    val id: Int,
    val title: String,
    val thumbnail: String,
    val slug: String,
    @SerialName("shortDescription") val chapo: String,
    val createdAt: String
) {
    /**
     * Built from slug on every read; having no backing field, it is never serialized.
     */
    val url: String get() = "https://www.weather-portal.example/actualites/$slug"
}
