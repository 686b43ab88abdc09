/*
 * Holds one serializable forecast tendency whose start and end times arrive as text and derives
 * short day labels from them. Each derived property parses the chosen string with the shared full
 * pattern, then formats the resulting Date with a short pattern in the device locale.
 */
package com.ixsadex.villes.data.model

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.serialization.Serializable

@Serializable
data class Tendency (
         val endDate: String,
         val endPicto: Int,
         val endPictoFile: String,
         val fiability: Int,
         val startDate: String,
         val startPicto: Int,
         val startPictoFile: String,
         val text: String,
         val text_html: String
) {

    companion object {
        /**
         * The pattern needs a zone suffix after the seconds. Text that does not match makes parse
         * throw ParseException.
         */
        private val dateFormat by lazy {SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.getDefault())}
        private val dateFormatDay by lazy {SimpleDateFormat("dd", Locale.getDefault())}
        private val dateFormatWeekday by lazy {SimpleDateFormat("E", Locale.getDefault())}
        private val dateFormatMonth by lazy {SimpleDateFormat("MMMM", Locale.getDefault())}
        private val dateFormatMonthShort by lazy {SimpleDateFormat("MMM", Locale.getDefault())}
    }

    /**
     * Passing true reads startDate and false reads endDate.
     */
    fun getParsedDate(start:Boolean): Date? {
        return dateFormat.parse(if (start) startDate else endDate)
    }

    val startDateWeekday: String? get() {
        return dateFormatWeekday.format(getParsedDate(true))
    }

    /**
     * The two-letter pattern pads the day, so the 5th of a month gives "05".
     */
    val startDateDay: String get() {
        return dateFormatDay.format(getParsedDate(true))
    }

    val endDateWeekday: String? get() {
        return dateFormatWeekday.format(getParsedDate(false))
    }

    val endDateDay: String get() {
        return dateFormatDay.format(getParsedDate(false))
    }
}
