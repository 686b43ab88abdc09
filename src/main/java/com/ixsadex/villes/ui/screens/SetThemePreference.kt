/*
 * Saves the chosen theme string in the DataStore through a suspending transactional edit.
 */
package com.ixsadex.villes.ui.screens

import android.content.Context

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey

import com.ixsadex.villes.ui.screens.forecast.getDataStore

suspend fun setThemePreference(context: Context, theme: String) {
    val dataStore = context.getDataStore()
    // This key name must match the one PreferencesCollector reads, or the saved theme never
    // reaches its state.
    val themeKey = stringPreferencesKey("USE_THEME")

    dataStore.edit { preferences ->
        preferences[themeKey] = theme
    }
}
