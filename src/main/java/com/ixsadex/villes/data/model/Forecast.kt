/*
 * Holds one deserialized forecast and derives calendar labels from its date string. Each label
 * getter reparses that string with a shared, lazily built formatter, then formats the result in
 * the device's default locale.
 */
package com.ixsadex.villes.data.model

import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.serialization.Serializable

@Serializable
data class Forecast(
    val date: String,
    val entries: Entries,
    val ephemeride: Ephemeride,
    val fiability: Int,
    val id: Int,
    val records: Records? = null,
    val siteId: Int,
    val summary: Summary,
    val text: String,
    val text_html: String
) {
    companion object {
        /**
         * The pattern expects a time zone right after the seconds; a date string that doesn't
         * match makes parse throw ParseException.
         */
        private val dateFormat by lazy { SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.getDefault()) }
        private val dateFormatDay by lazy { SimpleDateFormat("dd", Locale.getDefault())}
        /**
         * "E" gives the short weekday name, while "MMMM" below gives the full month name.
         */
        private val dateFormatWeekday by lazy { SimpleDateFormat("E", Locale.getDefault())}
        private val dateFormatMonth by lazy { SimpleDateFormat("MMMM", Locale.getDefault())}
        private val dateFormatMonthShort by lazy { SimpleDateFormat("MMM", Locale.getDefault())}
    }

    fun getParsedDate() = dateFormat.parse(date)

    val dateWeekday: String get() = dateFormatWeekday.format(getParsedDate())

    val dateDay: String get() {
        return dateFormatDay.format(getParsedDate())
    }

    fun getDateMonth(): String {
        return dateFormatMonth.format(getParsedDate())
    }

    val dateMonthShort: String get() {
        return dateFormatMonthShort.format(getParsedDate())
    }
}
