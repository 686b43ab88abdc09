package com.ixsadex.villes.data.model

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

interface ForecastCommon {
    val city: City
    val bulletin: Bulletin
    val generationDate: String
    val updatedAt: String

    // Récupérer la date de mise à jour en objet Date
    fun getParsedDate(): Date? = dateFormat.parse(updatedAt)

    // Récupérer la date de mise à jour sous la forme "le 14/01 à 18:00"
    val updatedDate: String? get() {
        // Parse failure throws rather than returning null, so the epoch fallback covers only a
        // null result.
        val date = getParsedDate() ?: Date(0)
        return dateFormatUpdate.format(date)
    }


    companion object {
        /**
         * One lazily created formatter, shared by every ForecastCommon implementation.
         */
        private val dateFormat: SimpleDateFormat by lazy {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.getDefault())
        }

        private val dateFormatUpdate: SimpleDateFormat by lazy {
            SimpleDateFormat("'le 'dd/MM' à 'HH:mm", Locale.getDefault())
        }
    }
}
