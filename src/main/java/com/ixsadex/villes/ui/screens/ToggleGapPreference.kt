/*
 * Flips the stored gap flag by writing the inverse of the caller's current state into the
 * DataStore.
 */
package com.ixsadex.villes.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit

import com.ixsadex.villes.ui.screens.forecast.getDataStore

suspend fun toggleGapPreference(context: Context, useGap: MutableState<Boolean>) {
    val dataStore = context.getDataStore()
    val gapKey = booleanPreferencesKey("USE_GAP")

    dataStore.edit { preferences ->
        preferences[gapKey] = !useGap.value
    }
}
