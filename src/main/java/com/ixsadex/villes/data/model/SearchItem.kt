package com.ixsadex.villes.data.model

import kotlinx.serialization.Serializable

/**
 * Stored as JSON in the DataStore, so field names must stay stable. expertized holds the slug of
 * the expert city offered for this place, or null for an automatic city.
 */
@Serializable
data class SearchItem(
    val expertized: String? = null,
    val country: String = "",
    val latitude: Double,
    val longitude: Double,
    val city: String,
    val slug: String,
    val postalCode: String = ""
) {
    /**
     * Getter without backing field, so it is not serialized.
     */
    val name: String get() = city
}
