/*
 * Carries one serializable record and turns its yyyy-MM-dd date string into a full day label and a
 * weekday label via lazily built default-locale formatters.
 */
package com.ixsadex.villes.data.model

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.serialization.Serializable

@Serializable
data class Map(val date: String, val europe: String, val france: String, val temp: String) {
    
    companion object {
        private val dateFormat = lazy { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()) }
        private val dateFormatFull = lazy { SimpleDateFormat("EEEE dd MMMM", Locale.getDefault()) }
        private val dateFormatWeekday = lazy { SimpleDateFormat("EEEE", Locale.getDefault()) }
    }
    
    /**
     * Reparsed on each access; a date not matching yyyy-MM-dd makes parse throw.
     */
    val parsedDate: Date? get() = dateFormat.value.parse(date)
    val dateFull: String get() = dateFormatFull.value.format(parsedDate)
    val dateDayLabel: String get() = dateFormatWeekday.value.format(parsedDate)
    
}
