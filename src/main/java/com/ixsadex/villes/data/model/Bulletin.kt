package com.ixsadex.villes.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * maps is this package's Map (one per day), not kotlin.collections.Map.
 */
@Serializable
data class Bulletin(
    val maps: List<Map>,
    val title: String,
    @SerialName("text_html") val textHtml: String
)
