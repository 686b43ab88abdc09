/*
 * One day of the automatic forecast as decoded from JSON, plus weekday and day-of-month strings
 * derived for display. Each derived getter reparses date through formatters that all instances
 * share and that are built on first use. A date without a leading yyyy-MM-dd makes parse throw
 * ParseException before format runs.
 */
package com.ixsadex.villes.data.model

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.serialization.Serializable

@Serializable
data class ForecastAuto(
    val date: String,
    val rain24: Double,
    val windSpeed: Int,
    val windShortDirection: String,
    val amPictoFile: String,
    val pmPictoFile: String,
    val tmin: Double,
    val tmax: Double,
    val entries: List<EntryAuto> = emptyList()
) {
    companion object {
        /**
         * Only the leading yyyy-MM-dd is read, so a full timestamp parses as well. Day names follow
         * the device's default locale.
         */
        private val dateFormat by lazy { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()) }
        private val dateFormatDay by lazy { SimpleDateFormat("dd", Locale.getDefault()) }
        private val dateFormatWeekday by lazy { SimpleDateFormat("E", Locale.getDefault()) }
    }

    /**
     * Getters without backing fields, so never serialized; as in Forecast, dateWeekday is the
     * short weekday name and dateDay the day of the month.
     */
    val parsedDate: Date? get() = dateFormat.parse(date)
    /**
     * Reparses on every read. A date whose day part is 5 gives dateDay "05", and dateWeekday gives
     * the locale's short weekday name.
     */
    val dateWeekday: String get() = dateFormatWeekday.format(parsedDate)
    val dateDay: String get() = dateFormatDay.format(parsedDate)
}
