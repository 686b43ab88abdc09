package com.ixsadex.villes.data.model

import kotlinx.serialization.Serializable

/**
 * No field is read; unknown keys are ignored when decoding.
 */
@Serializable
class Flash
