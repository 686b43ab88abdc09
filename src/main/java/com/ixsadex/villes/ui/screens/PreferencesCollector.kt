/*
 * Copies stored preference values into Compose state holders each time a Preferences snapshot is
 * emitted to this flow collector. The three keys are read independently, and only keys present in
 * the snapshot overwrite their state.
 */
package com.ixsadex.villes.ui.screens

import androidx.compose.runtime.MutableState
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

import kotlinx.coroutines.flow.FlowCollector

class PreferencesCollector(
    private val useTheme: MutableState<String>,
    private val useGap: MutableState<Boolean>,
    private val useDetailedView: MutableState<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(preferences: Preferences) {
        val themeKey = stringPreferencesKey("USE_THEME")
        // A missing key gives null, so the state keeps its current value, such as its initial
        // default, until that key is first written.
        preferences[themeKey].let { theme ->
            if (theme != null) {
                useTheme.value = theme
            }
        }
        val gapKey = booleanPreferencesKey("USE_GAP")
        preferences[gapKey].let { gap ->
            if (gap != null) {
                useGap.value = gap
            }
        }
        val detailedViewKey = booleanPreferencesKey("USE_DETAILED_VIEW")
        preferences[detailedViewKey].let { detailedView ->
            if (detailedView != null) {
                useDetailedView.value = detailedView
            }
        }
    }
}
