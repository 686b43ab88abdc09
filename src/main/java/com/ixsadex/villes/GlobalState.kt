/*
 * Immutable app-wide snapshot of the chosen city, its code and the theme in use.
 */
package com.ixsadex.villes

import com.ixsadex.villes.data.model.City

public data class GlobalState(
    val currentCity: City? = null,
    val currentCityCode: String? = null,
    val useDarkTheme: Boolean = false
)
