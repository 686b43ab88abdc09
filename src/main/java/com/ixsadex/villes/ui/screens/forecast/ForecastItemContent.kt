/*
 * Renders the lazy-list row at an index: looks up that forecast and hands it, its index and a
 * click action to ForecastDay.
 */
package com.ixsadex.villes.ui.screens.forecast

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.ixsadex.villes.WeatherApplication
import com.ixsadex.villes.data.model.Forecast

internal class ForecastItemContent(
    private val items: List<Forecast>,
    private val model: ForecastViewModel,
    private val application: WeatherApplication
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Keyed on all three inputs, so recomposition reuses one action until any of them changes.
        val onClick = remember(model, item, application) {
            ForecastSelectAction(model, item, application)
        }
        ForecastDay(item, index, onClick)
    }
}
