/*
 * Flips the stored detailed-view flag, basing the new value on the caller's state rather than on
 * the stored value.
 */
package com.ixsadex.villes.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit

import com.ixsadex.villes.ui.screens.forecast.getDataStore

suspend fun toggleDetailedViewPreference(context: Context, useDetailedView: MutableState<Boolean>) {
    val dataStore = context.getDataStore()
    val detailedViewKey = booleanPreferencesKey("USE_DETAILED_VIEW")

    dataStore.edit { preferences ->
        preferences[detailedViewKey] = !useDetailedView.value
    }
}
