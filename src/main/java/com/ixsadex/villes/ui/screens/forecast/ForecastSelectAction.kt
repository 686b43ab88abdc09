/*
 * Click handler for one forecast: marks it selected in the view model, then asks the application
 * to show an interstitial.
 */
package com.ixsadex.villes.ui.screens.forecast

import com.ixsadex.villes.WeatherApplication
import com.ixsadex.villes.data.model.Forecast

internal class ForecastSelectAction(
    private val model: ForecastViewModel,
    private val item: Forecast,
    private val application: WeatherApplication
) : () -> Unit {
    override fun invoke() {
        model.setSelectedItem(item)
        application.showInterstitial()
    }
}
