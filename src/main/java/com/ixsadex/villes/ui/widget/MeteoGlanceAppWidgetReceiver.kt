/*
 * Keeps a home-screen weather widget supplied with forecast data. Enabling the first widget
 * schedules a periodic background refresh, and disabling the last one cancels it. Update
 * broadcasts and a custom "UPDATE_ACTION" intent each start a one-shot pass. That pass reads each
 * widget's saved location from the app DataStore, fetches its forecast, turns an SVG pictogram
 * into a bitmap held in a shared map, writes the display values into the widget's Glance state and
 * redraws it. A static flag keeps passes from overlapping.
 */
package com.ixsadex.villes.ui.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.util.Log
import androidx.core.graphics.drawable.toBitmapOrNull
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import coil.ImageLoader
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import com.ixsadex.villes.data.DataRepository
import com.ixsadex.villes.data.WidgetRefreshWorker
import com.ixsadex.villes.data.jsonSerializer
import com.ixsadex.villes.data.model.ForecastExpert
import com.ixsadex.villes.data.model.SearchItem
import com.ixsadex.villes.ui.screens.forecast.getDataStore
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Koin injection works inside observeData because the class is a KoinComponent.
 */
class MeteoGlanceAppWidgetReceiver : GlanceAppWidgetReceiver(), KoinComponent {
    /**
     * Each receiver instance has its own MainScope, and the work launched from it switches to the
     * IO dispatcher.
     */
    private val coroutineScope = MainScope()

    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        Log.w("TAG-Widget", "widget enabled")
        context?.let {
            // The work runs about every 20 minutes, inside the last 5 minutes of each period, and
            // only while a network connection is available.
            val workRequest = PeriodicWorkRequest.Builder(
                workerClass = WidgetRefreshWorker::class.java,
                repeatInterval = 20,
                repeatIntervalTimeUnit = TimeUnit.MINUTES,
                flexInterval = 5,
                flexIntervalTimeUnit = TimeUnit.MINUTES
            )
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
            // Because the unique name is fixed and the policy is REPLACE, enabling again swaps out
            // any existing schedule instead of adding a second one. onDisabled cancels the work by
            // the same name.
            WorkManager.getInstance(it)
                .enqueueUniquePeriodicWork("refresh-widget", ExistingPeriodicWorkPolicy.REPLACE, workRequest)
        }
    }

    override fun onDisabled(context: Context?) {
        super.onDisabled(context)
        Log.w("TAG-Widget", "widget disabled")
        context?.let { WorkManager.getInstance(it).cancelUniqueWork("refresh-widget") }
    }

    /**
     * Returns a new widget instance on every access, including the update call inside observeData.
     */
    override val glanceAppWidget: GlanceAppWidget
        get() = MeteoGlanceAppWidget()

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        observeData(context)
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        // Only the base receiver handles any other action.
        if (intent.action == "UPDATE_ACTION") { observeData(context) }
    }

    private fun observeData(context: Context) {
        // isRunning lives in the companion, so every receiver instance shares it. A pass requested
        // while another is in progress is dropped, not queued.
        if (isRunning) return

        isRunning = true
        Log.w("TAG-Widget", "check data run")
        // The handler clears the flag if the pass throws, so a failed fetch does not block later
        // passes.
        coroutineScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, _ -> isRunning = false }) {
            val dataRepository by inject<DataRepository>()
            context.getDataStore().data
                .collectLatest { prefs ->
                    GlanceAppWidgetManager(context).getGlanceIds(MeteoGlanceAppWidget::class.java).forEach {
                        // The app widget id is the number after "=" in the GlanceId's string form
                        val widgetId = it.toString().split("=").getOrNull(1)?.replace(")", "")?.toIntOrNull()
                            ?: return@forEach
                        // A widget with no saved "widget-<id>" entry is left untouched. The entry
                        // holds a SearchItem encoded as JSON.
                        val jsonSearchItem = prefs[stringPreferencesKey("widget-$widgetId")]
                        if (jsonSearchItem != null) {
                            val searchItem = jsonSerializer.decodeFromString<SearchItem>(jsonSearchItem)
                            // Only a ForecastExpert result is shown, and any other result skips
                            // this widget.
                            val forecastResult = dataRepository.getForecast(searchItem.slug)
                            (forecastResult as? ForecastExpert)?.let { forecast ->
                                val entries = forecast.forecasts.getOrNull(1)?.entries
                                val currentHour = Calendar.getInstance()[Calendar.HOUR_OF_DAY]
                                // Picks the slot for the current local hour. For example, 14 falls
                                // in 12..<18 and uses the afternoon entry of forecasts[1], 20 uses
                                // its noon entry, and 3 uses the night entry of forecasts[0].
                                val entry = when (currentHour) {
                                    in 6..<12 -> entries?.morning
                                    in 12..<18 -> entries?.afternoon
                                    in 18..<24 -> entries?.noon
                                    else -> forecast.forecasts.getOrNull(0)?.entries?.night
                                }

                                // A new loader with SVG support is built for each widget on each
                                // pass.
                                val imageLoader = ImageLoader.Builder(context)
                                    .components {
                                        add(SvgDecoder.Factory())
                                    }
                                    .build()
                                // The decoder factory makes this request decode as SVG whatever
                                // the source type is. A null pictoFile leaves nothing to load.
                                val request = ImageRequest.Builder(context)
                                    .data(entry?.pictoFile)
                                    .decoderFactory { result, options, _ ->
                                        SvgDecoder(result.source, options)
                                    }
                                    .crossfade(true)
                                    .build()
                                val result = imageLoader.execute(request)
                                // No error drawable is set, so a failed load yields no drawable
                                // and stores no bitmap. The map then keeps any earlier bitmap for
                                // this widget.
                                result.drawable?.toBitmapOrNull(96, 96)?.let { bitmap ->
                                    pictosBmps[widgetId] = bitmap
                                }

                                // Writes the id, the city name, the first station's temperature
                                // (or "-") and the afternoon pictoFile of forecasts[1] (or "-")
                                // into this widget's Glance preferences, which the widget reads
                                // when it is redrawn.
                                updateAppWidgetState(context, PreferencesGlanceStateDefinition, it) { prefs ->
                                    prefs.toMutablePreferences().apply {
                                        set(intPreferencesKey("id"), widgetId)
                                        set(stringPreferencesKey("city"), forecast.city.name)
                                        set(stringPreferencesKey("tempInst"), forecast.stations.firstOrNull()?.temp?.toString() ?: "-")
                                        set(stringPreferencesKey("pictoFile"), forecast.forecasts.getOrNull(1)?.entries?.afternoon?.pictoFile ?: "-")
                                    }
                                }
                                glanceAppWidget.update(context, it)
                            }
                        }
                    }
                    isRunning = false
                    // Cancels the launched coroutine, so only the first DataStore emission is
                    // processed. The flag is cleared just before this because the exception
                    // handler does not run on cancellation.
                    cancel()
                }
        }
    }

    companion object {
        private var isRunning = false
        /**
         * Bitmaps keyed by app widget id, filled by observeData. Each pass overwrites entries, and
         * nothing here removes them.
         */
        val pictosBmps = mutableMapOf<Int, Bitmap>()
    }
}
