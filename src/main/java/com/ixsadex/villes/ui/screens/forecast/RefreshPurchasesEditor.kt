package com.ixsadex.villes.ui.screens.forecast

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey

internal class RefreshPurchasesEditor(private val viewModel: ForecastViewModel) {
    suspend operator fun invoke(it: MutablePreferences) {
        // Writes "IS_SUB", which is separate from the "IS_SUB_API" flag set after the server
        // check.
        it[booleanPreferencesKey("IS_SUB")] = true
        viewModel.applyStateUpdate { copy(hasSub = true) }
    }
}
