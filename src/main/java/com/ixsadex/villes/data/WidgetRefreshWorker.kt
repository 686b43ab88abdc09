/*
 * Background WorkManager job that reads the stored set of searched cities from DataStore, decodes
 * each JSON string into a SearchItem and refreshes that city's forecast through the repository
 * obtained from Koin, one slug at a time.
 */
package com.ixsadex.villes.data

import android.content.Context
import android.util.Log
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.ixsadex.villes.data.model.SearchItem
import com.ixsadex.villes.ui.screens.forecast.dataStore
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.take
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class WidgetRefreshWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker
        (appContext, workerParams), KoinComponent {

    private val repository by inject<DataRepository>()

    override suspend fun doWork(): Result {
        Log.w("TAG-Widget", "widget run")

        // DataStore's flow never completes; only the current snapshot is needed here
        applicationContext.dataStore.data.take(1).collectLatest { prefs ->

            val searchedCities = prefs[stringSetPreferencesKey("searched_city")] ?: setOf()

            // Each set entry is a serialized SearchItem, so a malformed entry throws during
            // decoding and ends the run before any refresh.
            val list =
                searchedCities.map {
                    jsonSerializer
                        .decodeFromString<SearchItem>(SearchItem.serializer(), it)
                }

            // Refreshes run one after another; an empty set skips the loop and success is still
            // reported.
            for (item in list) {
                repository.refreshForecast(item.slug)
            }
        }

        return Result.success()
    }
}
