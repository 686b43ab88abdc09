/*
 * Wraps the API: news, almanach and search calls return the result's data, or null or an empty
 * list, while forecasts, photos and observations are fetched by refresh methods into fields that
 * their getters read. So a getter returns only what the last refresh stored, and a forecast
 * refresh also broadcasts to the glance widget receiver.
 */
package com.ixsadex.villes.data

import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf
import com.ixsadex.villes.data.model.Almanach
import com.ixsadex.villes.data.model.ForecastAutomatic
import com.ixsadex.villes.data.model.ForecastCommon
import com.ixsadex.villes.data.model.ForecastExpert
import com.ixsadex.villes.data.model.News
import com.ixsadex.villes.data.model.NewsItem
import com.ixsadex.villes.data.model.ObservationsList
import com.ixsadex.villes.data.model.PhotosList
import com.ixsadex.villes.data.model.SearchItem
import com.ixsadex.villes.ui.widget.MeteoGlanceAppWidgetReceiver
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class DataRepository(private val api: API) : KoinComponent {

    /**
     * Holds one list for whichever city was refreshed last; getObservations ignores its city
     * argument, as getPics does with pics.
     */
    private var observations: ObservationsList? = null

    private var pics: PhotosList? = null

    suspend fun getNews(): List<NewsItem> = api.getNews().data?.data ?: emptyList()

    suspend fun getNewsDetail(slug: String): News? = api.getNewsDetail(slug).data

    suspend fun getAlmanach(city: String): Almanach? = api.getAlmanach(city).data

    suspend fun search(city: String): List<SearchItem> = api.getSearch(city).data ?: emptyList()

    suspend fun search(lat: Double, lng: Double): List<SearchItem> =
        api.getSearch(lat, lng).data ?: emptyList()

    /**
     * Forecasts are cached per city key; a failed refresh leaves the previous entry in place.
     */
    private var forecasts: MutableMap<String, ForecastCommon> = mutableMapOf()

    fun getForecast(city: String): ForecastCommon? = forecasts[city]

    suspend fun refreshForecast(city: String) {
        // Cities containing a dash use the automatic forecast
        if (!city.contains("-"))
            api.getForecastExpert(city).data?.let {
                forecasts[city] = it
            }
        else
            api.getForecastAuto(city).data?.let {
                forecasts[city] = it
            }

        // Context comes from Koin; the broadcast names the city and is sent even when the fetch
        // failed.
        get<Context>().also { context ->
            Intent(context, MeteoGlanceAppWidgetReceiver::class.java).apply {
                action = "UPDATE_ACTION"
                putExtras(bundleOf("city" to city))
            }.let {
                context.sendBroadcast(it)
            }
        }
    }

    fun getPics(city: String): PhotosList? = pics

    suspend fun refreshPics(city: String) {
        // A failed call yields null data, which replaces the cached list.
        pics = api.getPhotos(city).data
    }

    fun getObservations(city: String): ObservationsList? = observations

    suspend fun refreshObservations(city: String) {
        observations = api.getObservations(city).data
    }
}
