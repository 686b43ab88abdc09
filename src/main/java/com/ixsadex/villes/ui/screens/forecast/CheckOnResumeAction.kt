package com.ixsadex.villes.ui.screens.forecast

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.ixsadex.villes.data.API
import kotlin.Lazy

internal class CheckOnResumeAction(
    private val apiDelegate: Lazy<API>,
    private val context: Context,
    private val viewModel: ForecastViewModel
) {
    suspend operator fun invoke(it: Preferences) {
        // Returns without doing anything when no token is stored or the response has no data.
        val token = it[stringPreferencesKey("ZEN_TOKEN")] ?: return
        val result = apiDelegate.value.postMe(token)
        val data = result.data ?: return
        context.dataStore.edit { prefs ->
            prefs[booleanPreferencesKey("IS_SUB_API")] = data.isSub
            // Upgrades the in-memory state only. A false result is persisted but leaves hasSub as
            // it was.
            if (data.isSub) viewModel.applyStateUpdate { copy(hasSub = true) }
        }
    }
}
