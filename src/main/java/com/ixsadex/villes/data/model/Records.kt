/*
 * Serializable Max and Min pair; neither field has a default, so decoding fails if either key is
 * absent.
 */
package com.ixsadex.villes.data.model

import kotlinx.serialization.Serializable

@Serializable
data class Records(
    val max: Max,
    val min: Min
)
