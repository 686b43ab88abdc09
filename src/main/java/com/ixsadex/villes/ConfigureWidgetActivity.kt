/*
 * Lets the user choose which city a newly placed home-screen widget shows. onCreate reads the
 * widget id and sets a cancelled result first. It then lists the cities stored as JSON in the
 * "searched_city" preference set, leaving out automatic ones. Tapping a city runs pick, which
 * saves the choice under a per-widget key in the same DataStore and refreshes that city's forecast
 * through DataRepository. Only then does pick return RESULT_OK and close.
 */
package com.ixsadex.villes

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.lifecycle.lifecycleScope
import com.ixsadex.villes.data.DataRepository
import com.ixsadex.villes.data.jsonSerializer
import com.ixsadex.villes.data.model.SearchItem
import com.ixsadex.villes.ui.screens.forecast.getDataStore
import com.ixsadex.villes.ui.theme.MeteoTheme
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Top-level composable slots, created once and passed to TopAppBar and IconButton as the same
 * lambda instances on every recomposition.
 */
private val configureWidgetTitle = @Composable {
    Text("Configuration du widget")
}

private val closeIcon = @Composable {
    Icon(Icons.Default.Close, "Fermer")
}

/**
 * Typed with a LazyItemScope receiver so it can be passed straight as the content of item() in the
 * city list.
 */
private val recentCitiesHeader : @Composable LazyItemScope.() -> Unit= {
    Text("Choisissez parmi vos villes expertisées récentes:")
}

@OptIn(ExperimentalMaterial3Api::class)
class ConfigureWidgetActivity : ComponentActivity(), KoinComponent {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to INVALID_APPWIDGET_ID when the host sent no id; this one id goes into both
        // results and into the saved key.
        val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        // Leaving without a pick (close, back) cancels: the host then drops the new widget.
        setResult(RESULT_CANCELED, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId))
        // The widget shows expert forecasts only; slugs with a dash are automatic cities
        // (DataRepository.refreshForecast).
        val citiesFlow = getDataStore().data.map { prefs ->
            (prefs[stringSetPreferencesKey("searched_city")] ?: emptySet())
                .map { jsonSerializer.decodeFromString<SearchItem>(it) }
                .filterNot { it.slug.contains("-") }
        }
        setContent {
            // Empty until the DataStore's first emission, and stays empty when nothing has been
            // searched, leaving only the header.
            val cities by citiesFlow.collectAsState(emptyList())
            MeteoTheme {
                Scaffold(topBar = {
                    TopAppBar(title = configureWidgetTitle, navigationIcon = {
                        IconButton(onClick = { finish() }, content = closeIcon)
                    })
                }) { padding ->
                    LazyColumn(modifier = Modifier.padding(padding).padding(16.dp)) {
                        item(content = recentCitiesHeader)
                        items(cities) { city ->
                            Text(city.name, fontSize = 18.sp, modifier = Modifier
                                .fillMaxWidth()
                                .clickable { pick(appWidgetId, city) }
                                .padding(vertical = 12.dp))
                        }
                    }
                }
            }
        }
    }

    /**
     * The city is written before refreshForecast, and RESULT_OK is set only after both steps
     * finish, so the widget is confirmed only once its city is saved. The coroutine lives in
     * lifecycleScope: if the activity is destroyed first, the rest is cancelled and
     * RESULT_CANCELED stands.
     */
    private fun pick(appWidgetId: Int, city: SearchItem) {
        lifecycleScope.launch {
            // One key per widget holds the SearchItem as JSON; for example, id 17 gives
            // "widget-17". Tapping again overwrites it.
            getDataStore().edit { it[stringPreferencesKey("widget-$appWidgetId")] = jsonSerializer.encodeToString(city) }
            // Fetches the forecast the widget reads from the repository's cache; its UPDATE_ACTION
            // broadcast then redraws the widget.
            get<DataRepository>().refreshForecast(city.slug)
            setResult(RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId))
            finish()
        }
    }
}
