/*
 * News item decoded with kotlinx.serialization; the JSON key shortDescription fills chapo, and
 * absent optional fields default to null or an empty list.
 */
package com.ixsadex.villes.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class News(
    val id: Int,
    val title: String,
    val slug: String,
    val thumbnail: String? = null,
    @SerialName("shortDescription") val chapo: String? = null,
    val content: String? = null,
    val createdAt: String,
    val updatedAt: String? = null,
    val categories: List<Category> = emptyList()
) {
    /**
     * Getter without backing field, so it is rebuilt from slug on each read and is not serialized.
     */
    val url: String get() = "https://www.news-portal.example/actualites/$slug"
}
