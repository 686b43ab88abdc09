/*
 * Serializable pair of a media title and its URL.
 */
package com.ixsadex.villes.data.model

import kotlinx.serialization.Serializable

@Serializable
data class Media(val title: String, val url: String)
