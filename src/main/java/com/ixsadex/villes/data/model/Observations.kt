package com.ixsadex.villes.data.model

import kotlinx.serialization.Serializable

/**
 * The observations block of an expert forecast (not ObservationsList). No field is read; unknown
 * keys are ignored when decoding.
 */
@Serializable
class Observations
