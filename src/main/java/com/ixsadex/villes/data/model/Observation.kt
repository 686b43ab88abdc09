package com.ixsadex.villes.data.model

import kotlinx.serialization.Serializable

/**
 * Only text is required; temperature is a numeric string such as "12".
 */
@Serializable
data class Observation(
    val localisation: String? = null,
    val departement: String? = null,
    val date: String? = null,
    val pseudo: String? = null,
    val text: String,
    val temperature: String? = null,
    val forcevent: Int? = null,
    val dirvent: String? = null,
    val pression: Int? = null
)
