/*
 * Holds one city's decoded forecast payload, pairing the bulletin, city and timestamp fields that
 * ForecastCommon requires with forecasts, rain data, tendency and optional extras.
 */
package com.ixsadex.villes.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys for fields with defaults may be absent from the input, but missing keys for fields without
 * defaults make decoding fail; graphs is decoded by GraphsAsNullableSerializer, and rainForecast
 * is read from the "rain-forecast" key.
 */
@Serializable
data class ForecastExpert(
    override val bulletin: Bulletin,
    override val city: City,
    val flash: Flash? = null,
    val forecasts: List<Forecast>,
    override val generationDate: String,
    @Serializable(with = GraphsAsNullableSerializer::class)
    val graphs: Graphs? = null,
    val observations: Observations? = null,
    val pollution: Int? = null,
    @SerialName("rain-forecast")
    val rainForecast: RainForecast,
    val realtime_rain: String,
    val realtime_rain_iframe: String,
    val stations: List<Station> = emptyList(),
    val tendency: Tendency,
    override val updatedAt: String,
    val webcam: String
) : ForecastCommon
