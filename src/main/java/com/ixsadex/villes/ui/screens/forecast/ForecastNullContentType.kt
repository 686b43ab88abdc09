package com.ixsadex.villes.ui.screens.forecast

import com.ixsadex.villes.data.model.Forecast

internal class ForecastNullContentType(
    private val items: List<Forecast>
) : (Int) -> Any? {
    // Touches the item at the index, but every item shares the null content type.
    override fun invoke(index: Int): Any? {
        // Reading the item keeps out-of-range indexes throwing, like the key function.
        items[index]
        return null
    }
}
