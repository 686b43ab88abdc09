package com.ixsadex.villes.data.model

import kotlinx.serialization.Serializable

/**
 * Account token returned by a successful login (stored as ZEN_TOKEN).
 */
@Serializable
data class Login(
    val token: String
)
