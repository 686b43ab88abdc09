/*
 * Observations reported for a city; a missing key decodes to an empty list.
 */
package com.ixsadex.villes.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ObservationsList(
    val observations: List<Observation> = emptyList()
)
