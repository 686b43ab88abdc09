package com.ixsadex.villes.ui.screens.forecast

import android.content.Context
import android.location.Location
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.taltator.addapptr.ad.NativeAdData
import com.ixsadex.villes.data.API
import com.ixsadex.villes.data.DataRepository
import com.ixsadex.villes.data.jsonSerializer
import com.ixsadex.villes.data.model.Almanach
import com.ixsadex.villes.data.model.EntryAuto
import com.ixsadex.villes.data.model.Forecast
import com.ixsadex.villes.data.model.ForecastAuto
import com.ixsadex.villes.data.model.ForecastAutomatic
import com.ixsadex.villes.data.model.ForecastCommon
import com.ixsadex.villes.data.model.ForecastExpert
import com.ixsadex.villes.data.model.News
import com.ixsadex.villes.data.model.NewsItem
import com.ixsadex.villes.data.model.ObservationsList
import com.ixsadex.villes.data.model.PhotosList
import com.ixsadex.villes.data.model.SearchItem
import com.ixsadex.villes.globalState
import com.ixsadex.villes.setGlobalState
import com.ixsadex.villes.ui.BaseViewModel
import java.util.Calendar
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.component.inject

/**
 * ViewModel principal des previsions meteo.
 * Gere l'etat de l'ecran forecast, la recherche de villes,
 * le drawer de navigation, les actualites et les achats in-app.
 */
class ForecastViewModel(private val repository: DataRepository) : BaseViewModel(), KoinComponent {

    /**
     * Etat principal de l'ecran forecast.
     */
    data class ViewState(
        val loading: Boolean = false,
        val loadingPics: Boolean = false,
        val loadingObs: Boolean = false,
        val forecast: ForecastCommon? = null,
        val pics: PhotosList? = null,
        val observations: ObservationsList? = null,
        val selectedItem: Any? = null,
        val favesData: Map<String, RecentForecast> = emptyMap(),
        val productDetailsList: List<ProductDetails> = emptyList(),
        val hasSub: Boolean = false,
        val nativeAd: NativeAdData? = null,
        val almanach: Almanach? = null,
    )

    private val _viewState = MutableStateFlow(ViewState())
    internal val viewState = _viewState.asStateFlow()

    /**
     * Etat du drawer de navigation (villes recherches, selection).
     */
    data class DrawerViewState(
        val searchedCity: List<SearchItem> = emptyList(),
        val selectedItem: Any? = null,
        val favesData: Map<String, RecentForecast> = emptyMap(),
    )

    internal val _drawerState = MutableStateFlow(DrawerViewState())
    internal val drawerState = _drawerState.asStateFlow()

    /**
     * Etat de la section actualites.
     */
    data class NewsState(
        val loading: Boolean = false,
        val news: List<NewsItem> = emptyList(),
        val error: String? = null,
        val loadingNewsDetail: Boolean = false,
        val newsDetail: News? = null,
    )

    private val _newsState = MutableStateFlow(NewsState())
    internal val newsState = _newsState.asStateFlow()

    // Cles DataStore pour la persistance des preferences
    internal val SELECTED_CITY = stringPreferencesKey("selected_city")
    internal val SEARCHED_CITY = stringSetPreferencesKey("searched_city")

    /**
     * The state change runs before the optional callback, so the callback always sees the updated
     * ViewState.
     */
    private fun applyStateUpdate(
        callback: (suspend () -> Unit)? = null,
        function: ViewState.() -> ViewState
    ) {
        effect {
            _viewState.update(function)
            callback?.invoke()
        }
    }

    /**
     * Initialise le ViewModel : charge la ville memorisee.
     */
    init {
        val context: Context by inject()
        effect {
            // collectLatest re-runs this block on every DataStore emission, including those caused
            // by edits made later in this class, and cancels a pass that is still running.
            context.getDataStore().data
                .collectLatest { prefs ->
                    SearchedCitiesCollector(this@ForecastViewModel).emit(prefs)
                    var firstSearchedCity = prefs[SEARCHED_CITY]?.firstOrNull()?.let {
                        jsonSerializer.decodeFromString<SearchItem>(it)
                    }
                    val previouslySelectedCity = prefs[SELECTED_CITY]

                    // A stored selection wins over the searched list. The first searched item is
                    // kept only if its slug matches that selection; otherwise it is dropped and
                    // only the slug is used.
                    val cityName = when {
                        previouslySelectedCity != null -> {
                            if (firstSearchedCity?.slug != previouslySelectedCity) {
                                firstSearchedCity = null
                            }
                            previouslySelectedCity
                        }
                        firstSearchedCity != null -> {
                            firstSearchedCity.slug
                        }
                        else -> ""
                    }

                    // An empty name means nothing is stored yet, so no forecast, selection or
                    // purchase refresh starts.
                    if (cityName.isNotEmpty()) {
                        updateSelectedItem(firstSearchedCity)
                        updateCurrentCity(cityName, firstSearchedCity)
                        refreshPurchases()
                    }
                }
        }
    }

    /**
     * Charge les previsions d'une ville depuis l'API.
     */
    fun refreshForecast(city: String) {
        // The flag is raised before the coroutine starts so the UI shows loading at once. It is
        // cleared only after getForecast returns.
        updateLoading(true)
        effect {
            repository.refreshForecast(city)
            repository.getForecast(city).also { forecast ->
                updateForecast(city, forecast)
            }
            updateLoading(false)
        }
    }

    // Extensions utilitaires pour trouver la valeur/entree la plus proche
    fun List<Int>.closestValue(value: Int) =
        minByOrNull { abs(value - it) }

    /**
     * Entries whose step is missing or not numeric count as step 0. Example: with value 14 and
     * steps "12" and "15", "15" wins (distance 1 against 2).
     */
    fun List<EntryAuto>.closestEntry(value: Int) =
        minByOrNull { abs(value - (it.step?.toIntOrNull() ?: 0)) }

    data class RecentForecast(
        val pictoUrl: String,
        val temp: Int,
        val rain: Int,
    )

    internal fun refreshRecent(city: String) {
        effect {
            repository.refreshForecast(city)
            repository.getForecast(city)?.also { forecastCommon ->
                val currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
                val recentForecast = when (forecastCommon) {
                    is ForecastExpert -> {
                        // Expert forecasts read index 1 as today, while automatic ones read index
                        // 0, the same split used by updateForecast.
                        val today = forecastCommon.forecasts.getOrNull(1)
                        // Hour buckets: 0-5 gives night, 6-11 morning, 12-17 afternoon, and 18-23
                        // falls to the noon entry.
                        val entry = when (currentHour) {
                            in 0..5 -> today?.entries?.night
                            in 6..11 -> today?.entries?.morning
                            in 12..17 -> today?.entries?.afternoon
                            else -> today?.entries?.noon
                        }
                        // Without a matching entry the result is null and the drawer keeps its
                        // previous preview for this city.
                        entry?.let {
                            RecentForecast(
                                pictoUrl = it.pictoFile,
                                temp = it.temp,
                                rain = today?.summary?.rainProbability ?: 0
                            )
                        }
                    }
                    is ForecastAutomatic -> {
                        val today = forecastCommon.forecasts.getOrNull(0)
                        // The current hour is matched against the numeric step, so 23 picks the
                        // entry with the highest step up to and past it.
                        val entry = today?.entries?.closestEntry(currentHour)
                        if (today != null && entry != null) {
                            // A missing temperature becomes 0, and rain24 is rounded to the
                            // nearest integer.
                            RecentForecast(
                                pictoUrl = entry.pictoFile,
                                temp = entry.temp?.roundToInt() ?: 0,
                                rain = today.rain24.roundToInt()
                            )
                        } else {
                            null
                        }
                    }
                    else -> null
                }
                // Memorise l'apercu de la ville pour le drawer
                effect {
                    // favesData is keyed by city slug, so a newer preview for the same city
                    // replaces the older one.
                    recentForecast?.let { forecast ->
                        _drawerState.update { state ->
                            state.copy(favesData = state.favesData + (city to forecast))
                        }
                    }
                }
            }
        }
    }

    /**
     * Charge les photos pour une ville.
     * Ignore les slugs contenant un tiret.
     */
    fun refreshPics(city: String) {
        // Slugs containing a hyphen return before the loading flag is set, so pics and loadingPics
        // stay as they were.
        if (city.contains("-")) return
        updateLoadingPics(true)
        effect {
            repository.refreshPics(city)
            repository.getPics(city).let { picsData ->
                updatePics(picsData)
            }
            updateLoadingPics(false)
        }
    }

    /**
     * Charge les observations meteo pour une ville.
     */
    fun refreshObservations(city: String) {
        updateLoadingObservations(true)
        effect {
            repository.refreshObservations(city)
            repository.getObservations(city).let { observationsData ->
                updateObservations(observationsData)
            }
            updateLoadingObservations(false)
        }
    }

    /**
     * Charge l'almanach d'une ville.
     */
    fun loadAlmanach(city: String) {
        effect {
            repository.getAlmanach(city).let { almanach ->
                applyStateUpdate { copy(almanach = almanach) }
            }
        }
    }

    /**
     * Met a jour la publicite native.
     */
    fun updateNativeAd(nativeAd: NativeAdData?) = applyStateUpdate {
        copy(nativeAd = nativeAd)
    }

    /**
     * Active/desactive le flag de chargement global.
     */
    fun updateLoading(loading: Boolean) = applyStateUpdate {
        copy(loading = loading)
    }

    /**
     * Active/desactive le flag de chargement des photos.
     */
    fun updateLoadingPics(loading: Boolean) = applyStateUpdate {
        copy(loadingPics = loading)
    }

    /**
     * Active/desactive le flag de chargement des observations.
     */
    fun updateLoadingObservations(loading: Boolean) = applyStateUpdate {
        copy(loadingObs = loading)
    }

    /**
     * Met a jour les previsions et selectionne une entree par defaut.
     *
     * Pour les previsions experts (ForecastExpert) : index 1.
     * Pour les previsions automatiques (ForecastAutomatic) : index 0.
     *
     * @param slug Slug de la ville.
     * @param forecast Les previsions (peut etre experte, automatique etc.).
     */
    fun updateForecast(slug: String, forecast: ForecastCommon?) = applyStateUpdate {
        // Any new forecast resets the selection to its default day, replacing whatever the user
        // had selected.
        copy(
            forecast = forecast,
            selectedItem = when (forecast) {
                is ForecastExpert -> forecast.forecasts.getOrNull(1)
                is ForecastAutomatic -> forecast.forecasts.getOrNull(0)
                else -> null
            }
        )
    }

    /**
     * Met a jour la liste des photos.
     */
    fun updatePics(data: PhotosList?) = applyStateUpdate {
        copy(pics = data)
    }

    /**
     * Met a jour la liste des observations meteo.
     */
    fun updateObservations(data: ObservationsList?) = applyStateUpdate {
        copy(observations = data)
    }

    /**
     * Selectionne un element de prevision.
     */
    fun setSelectedItem(forecast: Forecast?) = applyStateUpdate {
        copy(selectedItem = forecast)
    }

    /**
     * Selectionne un element de prevision automatique.
     */
    fun setSelectedItemAuto(forecast: ForecastAuto) = applyStateUpdate {
        copy(selectedItem = forecast)
    }

    /**
     * Definit la ville courante et declenche le chargement des previsions.
     */
    fun updateCurrentCity(city: String, searchItem: SearchItem? = null) {
        effect {
            // The city is persisted before the global state changes and before the forecast load
            // starts. refreshForecast launches its own coroutine and does not wait for it.
            storeCurrentCity(city, searchItem)
            setGlobalState(
                newState = globalState.copy(
                    currentCityCode = city,
                )
            )
            refreshForecast(city)
        }
    }

    fun removeRecent(slug: String) {
        effect {
            removeFromRecent(slug)
        }
    }

    /**
     * Met a jour la liste des produits in-app.
     */
    fun updateProducts(productDetailsList: List<ProductDetails>) = applyStateUpdate {
        copy(productDetailsList = productDetailsList)
    }

    /**
     * Persiste la ville selectionnee dans DataStore.
     */
    private suspend fun storeCurrentCity(city: String, searchItem: SearchItem? = null) {
        // Context comes from this component's Koin scope when it has one, otherwise from the root
        // scope.
        val context = (this as? KoinScopeComponent)?.scope?.get<Context>() ?: getKoin().scopeRegistry.rootScope.get<Context>()
        context.getDataStore().edit {
            it[SELECTED_CITY] = city
            if (searchItem != null) {
                // Searched cities are stored as JSON strings in a set. Identical encodings
                // collapse into one entry, but two different encodings with the same slug are both
                // kept.
                it[SEARCHED_CITY] = (it[SEARCHED_CITY] ?: emptySet()).plus(
                    jsonSerializer.encodeToString(searchItem)
                )
            }
        }
    }

    private suspend fun removeFromRecent(slug: String) {
        val context = (this as? KoinScopeComponent)?.scope?.get<Context>() ?: getKoin().scopeRegistry.rootScope.get<Context>()
        context.getDataStore().edit {
            // Every stored entry whose decoded slug matches is removed. If one entry fails to
            // decode, the edit throws and nothing is written.
            it[SEARCHED_CITY] = (it[SEARCHED_CITY] ?: emptySet()).toMutableSet()
                .filterNot {
                    jsonSerializer.decodeFromString<SearchItem>(it).slug == slug
                }.toSet()
        }
    }

    fun loadNews() {
        viewModelScope.launch {
            _newsState.update { it.copy(loading = true) }
            try {
                val news = repository.getNews()
                _newsState.update { it.copy(loading = false, news = news, error = null) }
            } catch (e: Exception) {
                // On failure the previous news list stays in place, and only the loading flag and
                // the message change; a later success clears the message.
                _newsState.update { it.copy(loading = false, error = e.message) }
            }
        }
    }

    fun loadNewsDetail(slug: String) {
        viewModelScope.launch {
            _newsState.update { it.copy(loadingNewsDetail = true) }
            try {
                val newsDetail = repository.getNewsDetail(slug)
                _newsState.update { it.copy(loadingNewsDetail = false, newsDetail = newsDetail, error = null) }
            } catch (e: Exception) {
                _newsState.update { it.copy(loadingNewsDetail = false, error = e.message) }
            }
        }
    }

    fun updateSelectedItem(item: Any?) = applyStateUpdate {
        copy(selectedItem = item)
    }

    var searchLoading = MutableStateFlow(false)

    /** Texte de recherche courant, mis a jour via search(). */
    var searchText by mutableStateOf("")
        private set

    fun search(city: String) {
        searchText = city
    }

    /**
     * Resultats de la recherche par texte.
     * Debounce de 1000ms, distinctUntilChanged, puis stateIn sur le flux.
     */
    @OptIn(FlowPreview::class, ExperimentalCoroutinesApi::class)
    val searchItems = snapshotFlow { searchText }
        .debounce(1000L)
        .distinctUntilChanged()
        .mapLatest {
            // Empty text yields an empty list without a request; it also ends the loading of a
            // search it cancels.
            if (it.isEmpty()) return@mapLatest emptyList<SearchItem>().also { searchLoading.value = false }
            searchLoading.value = true
            // mapLatest cancels an in-flight search when newer text arrives. After the 1000 ms
            // debounce, typing "Par" then "Paris" within a second sends one request for "Paris".
            val result = repository.search(it)
            searchLoading.value = false
            result
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    fun search(location: Location?) {
        // Clearing the text empties the text results after the debounce, so only location results
        // remain.
        searchText = ""
        viewModelScope.launch {
            searchLoading.value = true
            // With a null location the loading flag still toggles, but the previous location
            // results are kept.
            location?.let { searchLocationItems.value = repository.search(location.latitude, location.longitude) }
            searchLoading.value = false
        }
    }

    fun clearSearchLocation() {
        searchLocationItems.value = emptyList()
    }

    /**
     * Resultats de la recherche par localisation, mis a jour via search(location).
     */
    val searchLocationItems = MutableStateFlow<List<SearchItem>>(emptyList())

    /**
     * Definit l'utilisateur comme non abonne.
     */
    fun onNoPurchase() {
        viewModelScope.launch {
            val context = (this@ForecastViewModel as? KoinScopeComponent)?.scope?.get<Context>() ?: getKoin().scopeRegistry.rootScope.get<Context>()
            context.getDataStore().edit {
                // Removes the key rather than writing false, then mirrors that in state.
                it.remove(booleanPreferencesKey("IS_SUB"))
                _viewState.update { state -> state.copy(hasSub = false) }
            }
        }
    }

    fun refreshPurchases(purchaseToken: Purchase? = null) {
        viewModelScope.launch {
            val api: API by inject()
            val context = (this@ForecastViewModel as? KoinScopeComponent)?.scope?.get<Context>() ?: getKoin().scopeRegistry.rootScope.get<Context>()
            context.getDataStore().edit {
                // Reads the stored city to refresh its drawer preview; with a purchase, also writes
                // "IS_SUB", which is separate from the "IS_SUB_API" flag set after the server check.
                it[SELECTED_CITY]?.let { city -> refreshRecent(city) }
                if (purchaseToken != null) {
                    it[booleanPreferencesKey("IS_SUB")] = true
                    _viewState.update { state -> state.copy(hasSub = true) }
                }
            }
            // This collection does not complete on its own. Each preferences emission repeats the
            // purchase verification, and a newer emission cancels one still running. With no
            // purchase it only keeps collecting.
            context.getDataStore().data.collectLatest {
                purchaseToken?.let { purchase ->
                    api.verifyPurchase(
                        id = purchase.products.firstOrNull(),
                        token = purchase.purchaseToken,
                    )
                    // Links the purchase to the web account when one is logged in.
                    it[stringPreferencesKey("ZEN_TOKEN")]?.let { zenToken -> api.postPurchase(zenToken, purchase) }
                }
            }
        }
    }

    /**
     * Connecte le compte du site et memorise son jeton.
     */
    fun login(email: String, password: String, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            val api: API by inject()
            val context = (this@ForecastViewModel as? KoinScopeComponent)?.scope?.get<Context>() ?: getKoin().scopeRegistry.rootScope.get<Context>()
            val login = api.login(email, password).data
            login?.let { context.getDataStore().edit { it[stringPreferencesKey("ZEN_TOKEN")] = login.token } }
            onResult(login != null)
        }
    }

    private var resumeCheck: Job? = null

    /**
     * Verifie au retour en foreground si la ville memorisee a change.
     */
    fun checkOnResume() {
        // The collector of the previous resume is replaced by this one
        resumeCheck?.cancel()
        resumeCheck = viewModelScope.launch {
            val api: API by inject()
            val context = (this@ForecastViewModel as? KoinScopeComponent)?.scope?.get<Context>() ?: getKoin().scopeRegistry.rootScope.get<Context>()
            context.getDataStore().data.collectLatest { prefs: Preferences ->
                prefs[SELECTED_CITY]?.takeUnless { it == globalState.currentCityCode }?.also {
                    setGlobalState(
                        globalState.copy(
                            currentCityCode = it,
                        )
                    )
                    // The matching searched item is looked up by slug. If none matches, the
                    // selection becomes null and the preview is refreshed from the slug alone.
                    val city = prefs[SEARCHED_CITY]?.firstOrNull {
                        jsonSerializer.decodeFromString<SearchItem>(it).slug == prefs[SELECTED_CITY]
                    }?.let { jsonSerializer.decodeFromString<SearchItem>(it) }
                    updateSelectedItem(city)
                    refreshRecent(city?.slug ?: it)
                }
                // The web account's status: persisted as "IS_SUB_API"; a false result leaves
                // hasSub as it was.
                prefs[stringPreferencesKey("ZEN_TOKEN")]?.let { token -> api.postMe(token).data }?.let { data ->
                    context.getDataStore().edit {
                        it[booleanPreferencesKey("IS_SUB_API")] = data.isSub
                        if (data.isSub) _viewState.update { state -> state.copy(hasSub = true) }
                    }
                }
            }
        }
    }

}
