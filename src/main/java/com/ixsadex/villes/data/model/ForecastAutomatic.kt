/*
 * Serializable forecast pairing a ForecastAuto list with the city, bulletin and date strings that
 * ForecastCommon parses and formats.
 */
package com.ixsadex.villes.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ForecastAutomatic(
    override val bulletin: Bulletin,
    override val city: City,
    val forecasts: List<ForecastAuto>,
    override val generationDate: String,
    override val updatedAt: String
): ForecastCommon
