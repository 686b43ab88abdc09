/*
 * Serializable almanac entry for a day, month and year, with a title, plain and HTML text, and
 * optional media.
 */
package com.ixsadex.villes.data.model

import kotlinx.serialization.Serializable

@Serializable
data class Almanach(
    val day: Int,
    val highlighted: Boolean,
    val media: List<Media?>?,
    val month: Int,
    val text: String,
    val text_html: String,
    val title: String,
    val year: Int
)
