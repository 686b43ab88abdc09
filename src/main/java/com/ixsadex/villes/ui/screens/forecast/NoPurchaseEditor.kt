package com.ixsadex.villes.ui.screens.forecast

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey

internal class NoPurchaseEditor(private val viewModel: ForecastViewModel) {
    suspend operator fun invoke(it: MutablePreferences) {
        // Removes the key rather than writing false, then mirrors that in state.
        it.remove(booleanPreferencesKey("IS_SUB"))
        viewModel.applyStateUpdate { copy(hasSub = false) }
    }
}
