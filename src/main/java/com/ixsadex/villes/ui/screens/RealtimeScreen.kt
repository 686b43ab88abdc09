/*
 * Shows real-time data for the current city and reloads the forecast whenever that city changes.
 * The view state picks one of three views: a loading indicator, a message when the forecast is not
 * an expert one, or a tab row over a two-page pager. Tabs and swipes share one PagerState, so the
 * selected tab follows the page, and a tab click scrolls the pager through the private helper.
 */
package com.ixsadex.villes.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.google.accompanist.web.WebView
import com.google.accompanist.web.rememberWebViewState
import com.ixsadex.villes.LocalGlobalState
import com.ixsadex.villes.data.model.ForecastExpert
import com.ixsadex.villes.ui.components.Loading
import com.ixsadex.villes.ui.components.weather.TemperatureHeader
import com.ixsadex.villes.ui.screens.forecast.ForecastViewModel
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel

/**
 * The real-time tab: the station readings and the real-time rain of an expert forecast, one tab
 * each over a pager. An automatic forecast carries neither, so only a message shows.
 */
@Composable
fun RealtimeScreen(model: ForecastViewModel = koinViewModel()) {
    val state by model.viewState.collectAsState()
    // With no current city an empty code is used, so the effect below still has a key and still
    // calls refreshForecast.
    val cityCode = LocalGlobalState.current.currentCityCode ?: ""
    // Runs on first composition and again each time the code changes; a refresh still running for
    // the previous code is cancelled.
    LaunchedEffect(key1 = cityCode) {
        model.refreshForecast(cityCode)
    }
    // The safe cast turns both a null forecast and any other forecast type into null, which leads
    // to the message below.
    val forecast = state.forecast as? ForecastExpert
    // Two pages, matching the two tab titles and the split in the pager between page 0 and the
    // other page.
    val pagerState = rememberPagerState { 2 }
    val scope = rememberCoroutineScope()

    // Loading is checked first, so nothing else shows while it is true, whatever forecast the
    // state holds.
    if (state.loading) Loading()
    else if (forecast == null) {
        Text("Pas de données en temps réel pour cette ville", Modifier.fillMaxWidth().padding(16.dp), textAlign = TextAlign.Center)
    } else {
        Column(Modifier.fillMaxSize()) {
            TabRow(selectedTabIndex = pagerState.currentPage, containerColor = Color.Transparent) {
                listOf("Stations", "Pluies").forEachIndexed { index, title ->
                    Tab(
                        selected = pagerState.currentPage == index,
                        onClick = { scope.launch { scrollToPage(pagerState, index) } },
                        text = { Text(title) })
                }
            }
            HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
                if (page == 0) {
                    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // With no stations the loop below draws nothing, so this text is all that
                        // shows.
                        if (forecast.stations.isEmpty()) Text("Aucune station")
                        forecast.stations.forEachIndexed { index, station ->
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                                Text("Station ${index + 1}")
                                TemperatureHeader(station.temp)
                            }
                        }
                    }
                } else {
                    // Loads realtime_rain_iframe as a URL; JavaScript is turned on in onCreated,
                    // before the page loads.
                    WebView(
                        state = rememberWebViewState(url = forecast.realtime_rain_iframe),
                        onCreated = { it.settings.javaScriptEnabled = true },
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            }
        }
    }
}

/**
 * Jumps straight to the page without animation, so a tab click switches pages instantly.
 */
private suspend fun scrollToPage(state: PagerState, index: Int) {
    state.scrollToPage(page = index)
}
