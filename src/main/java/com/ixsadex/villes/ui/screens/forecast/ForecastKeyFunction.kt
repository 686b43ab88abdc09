/*
 * Adapts a key function that takes an index and a forecast into an index-only lambda over the
 * list.
 */
package com.ixsadex.villes.ui.screens.forecast

import com.ixsadex.villes.data.model.Forecast

internal class ForecastKeyFunction(
    private val key: (Int, Forecast) -> Any,
    private val items: List<Forecast>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}
