package com.ixsadex.villes.ui.screens.forecast

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import com.ixsadex.villes.data.jsonSerializer
import com.ixsadex.villes.data.model.SearchItem
import com.ixsadex.villes.globalState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import org.koin.core.component.get

internal class SearchedCitiesCollector(private val viewModel: ForecastViewModel) :
    FlowCollector<Preferences> {
    /**
     * Rebuilds the drawer's city list on every preferences emission. With no stored key the list
     * starts empty, before the default city is added.
     */
    override suspend fun emit(value: Preferences) {
        val citiesString = value[viewModel.SEARCHED_CITY] ?: emptySet()
        val cities = citiesString.map { string -> jsonSerializer.decodeFromString<SearchItem>(string) }.toMutableList()

        // Outside the generic app id, the city derived from the app id is the default
        // selection and is always present in the list of cities.
        var selectedCity = value[viewModel.SELECTED_CITY]
        val defaultFlavor = viewModel.get<Context>().packageName.replace(".debug", "")
        val defaultCity = if (defaultFlavor == "com.ixsadex.villes") null else {
            // For "com.ixsadex.android" the prefix strip leaves the id unchanged, so takeIf fails and
            // defaultCity becomes "paris".
            defaultFlavor.replace("com.ixsadex.android.", "").takeIf { it != "com.ixsadex.android" } ?: "paris"
        }
        if (defaultCity != null) {
            if (selectedCity == null) selectedCity = defaultCity
            // Matched by slug, so a stored entry keeps its own coordinates; only the added
            // placeholder uses 0.0, 0.0.
            if (cities.none { it.slug == defaultCity }) {
                val label = defaultCity.replaceFirstChar { it.uppercase() }
                cities.add(SearchItem(latitude = 0.0, longitude = 0.0, city = label, slug = defaultCity))
            }
        }

        if (selectedCity != null) globalState = globalState.copy(currentCityCode = selectedCity)
        viewModel._drawerState.update { it.copy(cities) }
        // Runs after the drawer update, once per city, including the added default.
        cities.forEach { item -> viewModel.refreshRecent(item.slug) }
    }
}
