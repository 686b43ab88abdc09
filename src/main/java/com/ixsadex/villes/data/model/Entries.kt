package com.ixsadex.villes.data.model

import kotlinx.serialization.Serializable

/**
 * Morning and afternoon are always present; noon and night may be absent.
 */
@Serializable
data class Entries(
    val morning: Entry,
    val afternoon: Entry,
    val noon: Entry? = null,
    val night: Entry? = null
)
