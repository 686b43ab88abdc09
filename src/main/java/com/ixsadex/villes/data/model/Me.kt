package com.ixsadex.villes.data.model

import kotlinx.serialization.Serializable

/**
 * Account status returned for a Zen token.
 */
@Serializable
data class Me(
    val isSub: Boolean
)
