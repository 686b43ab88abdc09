/*
 * Graph data of a forecast; temperatures is null when the server sends none.
 */
package com.ixsadex.villes.data.model

import kotlinx.serialization.Serializable

@Serializable
data class Graphs(
    val temperatures: GraphEntry? = null
)
