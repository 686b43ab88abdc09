/*
 * Draws the detailed forecast screen for one day as a single vertically scrolling column, with
 * data from a ForecastExpert and the selected Forecast held in the view model's ViewState. The top
 * row offers up to five days. Tapping one calls model.setSelectedItem, which changes the selected
 * item, so the screen recomposes with that day's header, period pictograms, text and metric blocs.
 * Other taps navigate, either to the table route on the outer navController or to the RealTime or
 * National tabs on subNavController, and several of them also call showInterstitial on the
 * application. A lifecycle-bound effect asks the model to refresh the native ad on each resume. A
 * Lifecycle extension at the end exposes the latest lifecycle event as Compose state.
 */
package com.ixsadex.villes.ui.screens.forecast

import android.util.Log
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.ixsadex.villes.WeatherApplication
import com.ixsadex.villes.data.model.Forecast
import com.ixsadex.villes.data.model.ForecastExpert
import com.ixsadex.villes.ui.components.cards.CardBlocImage
import com.ixsadex.villes.ui.components.cards.CardBlocWeb
import com.ixsadex.villes.ui.components.cards.CardBlocZen
import com.ixsadex.villes.ui.components.navigation.BottomNavItem
import com.ixsadex.villes.ui.components.weather.TemperatureHeader
import com.ixsadex.villes.ui.navToRouteWithOptions

@Composable
fun ForecastExpertView(navController: NavHostController, subNavController: NavHostController, forecastExpert: ForecastExpert, viewState: State<ForecastViewModel.ViewState>, model: ForecastViewModel) {
    // The application context is cast to WeatherApplication, so this screen throws
    // ClassCastException if the app runs under another Application class; the same object is used
    // below for the ad state and for showInterstitial.
    val context = (LocalContext.current.applicationContext as WeatherApplication)
    // collectAsState subscribes to the application's flow, so each new value recomposes this
    // screen.
    val nativeAdState = context.nativeAdState.collectAsState()

    val lifecycleOwner = LocalLifecycleOwner.current
    // updateNativeAd runs once each time the lifecycle reaches RESUMED, not on every
    // recomposition.
    LaunchedEffect(lifecycleOwner) {
        // LaunchedEffect is keyed on the lifecycle owner, so the loop restarts only if the owner
        // changes. repeatOnLifecycle cancels the block whenever the lifecycle drops below RESUMED
        // and suspends until the owner is destroyed.
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            Log.w("TAG-Ads", "resume")
            model.updateNativeAd(context.nativeAd)
        }
    }

    (viewState.value.selectedItem as? Forecast)?.let { forecast ->
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Everything below is drawn only when selectedItem is a Forecast. Any other value,
            // including null, makes this composable emit nothing at all.
            Column (
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {

                    // The day picker sits in a padded card so its horizontal scroll area lines up
                    // with the other cards.
                    Card(modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)) {

                        // The leading Spacer item gives the first day card an 8dp inset inside the
                        // scrolling row instead of padding the whole row.
                        LazyRow(modifier = Modifier.wrapContentHeight()) {
                            item {
                                Spacer(modifier = Modifier.width(8.dp))
                            }
                            // take(5) shows at most the first five forecasts, or fewer if the list
                            // is shorter. Tapping a card sets it as the selected item, so the
                            // header and blocs below switch to that day, and it also calls
                            // showInterstitial.
                            itemsIndexed(items = forecastExpert.forecasts.take(5)) { _, dayForecast ->
                                Card(modifier = Modifier
                                    .fillMaxHeight()
                                    .width(MODULE_CARD_WIDTH), colors = CardDefaults.cardColors(containerColor = Color.White),
                                    onClick = {
                                        model.setSelectedItem(dayForecast)
                                        context.showInterstitial()
                                    }) {

                                    Column(
                                        verticalArrangement = Arrangement.SpaceEvenly,
                                        modifier = Modifier.fillMaxSize(),
                                        horizontalAlignment = Alignment.CenterHorizontally
                                    ) {
                                        // Each card stacks day number, weekday and short month,
                                        // with the weekday largest (22 against 16) so it stands
                                        // out.
                                        Text(text = dayForecast.dateDay, fontSize = 16.dp.dpToSp())
                                        Text(text = dayForecast.dateWeekday, fontSize = 22.dp.dpToSp())
                                        Text(text = dayForecast.dateMonthShort, fontSize = 16.dp.dpToSp())
                                    }
                            }
                            }
                            // The trailing "voir plus" card opens the "table" route on the outer
                            // navController rather than the tab controller used further down.
                            item {
                                Card(
                                    onClick = {
                                        navController.navigate("table") {
                                            // Pop up to the start destination of the graph to
                                            // avoid building up a large stack of destinations
                                            // on the back stack as users select items
                                            navController.graph.startDestinationRoute?.let { route ->
                                                popUpTo(route) {
                                                    saveState = true
                                                }
                                            }
                                            // Avoid multiple copies of the same destination when
                                            // reselecting the same item
                                            launchSingleTop = true

                                            // This call sits inside the NavOptionsBuilder lambda,
                                            // which navigate runs while building its options.
                                            context.showInterstitial()
                                        }
                                    },
                                    modifier = Modifier
                                    .height(110.dp)
                                    .width(MODULE_CARD_WIDTH),
                                    colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                                ) {
                                    Column(verticalArrangement = Arrangement.SpaceEvenly, modifier = Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
                                        Text(text= "voir plus", fontSize = 14.dp.dpToSp())
                                    }
                                }
                            }
                        }
                    }
                    // Header row: a fixed-width date column, a tappable current-temperature column
                    // and a wider column with saint, sun times and update date, spaced 8dp apart.
                    Row(modifier = Modifier
                        .height(104.dp)
                        .wrapContentHeight()
                        , verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Column(modifier = Modifier
                            .width(40.dp)
                            , horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(forecast.dateWeekday, fontSize = 16.dp.dpToSp())
                            // The day number is bold and larger (26) than weekday and month (16),
                            // the reverse of the picker cards where the weekday is largest.
                            Text(forecast.dateDay, fontWeight = FontWeight.Bold, fontSize = 26.dp.dpToSp())
                            Text(forecast.dateMonthShort, fontSize = 16.dp.dpToSp())
                        }

                        Column(modifier = Modifier
                            .width(96.dp)
                            .clickable {
                                // Tapping the current temperature switches the inner tab
                                // controller to the RealTime tab, using the same pop-up-to-start
                                // and single-top options as the table link.
                                subNavController.navigate(BottomNavItem.RealTime.route) {
                                    // Pop up to the start destination of the graph to
                                    // avoid building up a large stack of destinations
                                    // on the back stack as users select items
                                    subNavController.graph.startDestinationRoute?.let { route ->
                                        popUpTo(route) {
                                            saveState = true
                                        }
                                    }
                                    // Avoid multiple copies of the same destination when
                                    // reselecting the same item
                                    launchSingleTop = true

                                    // As with the table link, the interstitial call runs inside
                                    // the options builder.
                                    context.showInterstitial()
                                }
                            }, horizontalAlignment = Alignment.CenterHorizontally) {
                            // The underlined "act." label marks this column as the current value,
                            // as opposed to the dated forecast beside it.
                            Text("act.", fontSize = 15.dp.dpToSp(), textDecoration = TextDecoration.Underline)

                            // getOrNull(0) passes null to TemperatureHeader when the stations list
                            // is empty, instead of throwing.
                            TemperatureHeader(forecastExpert.stations.getOrNull(0)?.temp)

                        }

                        Column(modifier = Modifier
                            .width(200.dp)
                            , horizontalAlignment = Alignment.Start) {
                            // Saint, sunrise and sunset all come from the selected day's
                            // ephemeride, so they change when another day is picked.
                            Text(forecast.ephemeride.saint, fontSize = 14.dp.dpToSp())


                            Row( modifier = Modifier.padding(top = 8.dp),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically) {
                                Text("soleil:", fontSize = 13.dp.dpToSp(), textDecoration = TextDecoration.Underline)
                                Text(" ${forecast.ephemeride.sunrise} - ${forecast.ephemeride.sunset}", fontSize = 14.dp.dpToSp())
                            }

                            Row( modifier = Modifier.padding(top = 8.dp),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically) {
                                Text("mise à jour:", fontSize = 12.dp.dpToSp())
                                // updatedDate belongs to the whole ForecastExpert, not to the
                                // selected day, so it stays the same whatever day is shown.
                                Text(" ${forecastExpert.updatedDate}", fontSize = 12.dp.dpToSp())
                            }
                        }
                    }

                    // PICTO
                    Card(modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)) {

                        Row(modifier = Modifier
                            .fillMaxWidth()
                            .padding(8.dp)
                            .height(140.dp)
                            .wrapContentHeight(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {

                            // Morning and afternoon blocs are always drawn. The noon and night
                            // entries are nullable and each adds a bloc only when present, so the
                            // row holds two to four blocs spaced evenly.
                            PictoBlocExpert(forecast.entries.morning, true, "matin")
                            PictoBlocExpert(forecast.entries.afternoon, true, "aprem")
                            forecast.entries.noon?.let { entryNoon ->
                                PictoBlocExpert(entryNoon, true, "soirée")
                            }
                            forecast.entries.night?.let { entryNight ->
                                PictoBlocExpert(entryNight, true, "nuit")
                            }
                        }
                    }

                    Card(modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)) {
                        // The minimum height of 130dp keeps the card size steady when a day's text
                        // is short.
                        Text(text = forecast.text, modifier = Modifier.padding(8.dp).heightIn(min = 130.dp).wrapContentHeight(), textAlign = TextAlign.Center)
                    }

                    // The four blocs each take weight 1f, so they split the width left after the
                    // three 8dp gaps equally. The row height is held between BLOC_HEIGHT and
                    // BLOC_HEIGHT_MAX.
                    Row(modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = BLOC_HEIGHT.dp, max = BLOC_HEIGHT_MAX.dp)
                        .padding(horizontal = 16.dp)
                        ,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically) {

                        UmbrellaBlocExpert(modifier = Modifier.weight(1f), forecast = forecast)
                        WindBlocExpert(modifier = Modifier.weight(1f), forecast = forecast)
                        // PolluteBloc takes the whole ForecastExpert instead of the selected day,
                        // so its content does not change when another day is picked.
                        PolluteBloc(modifier = Modifier.weight(1f), forecastExpert = forecastExpert)
                        GapBloc(modifier = Modifier.weight(1f), forecast = forecast)

                    }
                    Card(modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .padding(vertical = 8.dp)) {

                        Column(modifier = Modifier.padding(vertical = 8.dp),
                            horizontalAlignment = Alignment.Start) {

                            // Heading of the summary card; the webcam, maps, offer and graphs
                            // below all stack in this one column.
                            Text("En bref", modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp), fontWeight = FontWeight.SemiBold)

                            // The webcam image and both web cards below open the RealTime tab
                            // through navToRouteWithOptions.
                            CardBlocImage(image = forecastExpert.webcam, desc = "Webcam",
                                navClick = {
                                    navToRouteWithOptions(subNavController, BottomNavItem.RealTime.route)
                                }
                            )

                            // When city is null, both coordinates fall back to 0.0 and the map URL
                            // is still built with them.
                            val lat = forecastExpert.city?.lat ?: 0.0
                            val lon = forecastExpert.city?.lon ?: 0.0
                            // The same lat and lon fill both the map centre parameters and the
                            // uLat/uLon pair, with zoom fixed at 6.
                            val url = "https://rainmap.example/rain-map?app=true&disable-reference=true&disable-zoom=true&zoom=6&lat=$lat&lon=$lon&uLat=${lat}&uLon=${lon}"
                            // rains = true is set only on this map card; the iframe card below
                            // leaves it at its default.
                            CardBlocWeb(url = url , rains = true,
                                onClick = { navToRouteWithOptions(subNavController, BottomNavItem.RealTime.route) }
                            )
                            // realtime_rain_iframe is passed as it comes from the model, with no
                            // fallback.
                            CardBlocWeb(url = forecastExpert.realtime_rain_iframe ,
                                onClick = { navToRouteWithOptions(subNavController, BottomNavItem.RealTime.route) }
                            )
                            // Native ad card, currently disabled
                            if (false) {
                                nativeAdState.value?.let { data ->
                                    Card {
                                        Text(
                                            text = data.title ?: "",
                                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)
                                        )
                                        AsyncImage(
                                            model = ImageRequest.Builder(LocalContext.current)
                                                .data(data.imageUrl)
                                                .crossfade(true)
                                                .build(),
                                            contentDescription = "",
                                            modifier = Modifier.fillMaxSize(),
                                            contentScale = ContentScale.Crop
                                        )
                                    }
                                }
                            }
                            // Comparing with == false means the offer shows only when hasSub is
                            // exactly false, so a null hasSub hides it like true does. Only the
                            // first product in productDetailsList is shown, and an empty list
                            // shows nothing.
                            if (viewState.value.hasSub == false) {
                                viewState.value.productDetailsList.firstOrNull()?.let { product ->
                                    Box(
                                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                                        contentAlignment = Alignment.TopStart
                                    ) {
                                        CardBlocZen(product = product)
                                    }
                                }
                            }


                            // The temperature graph card appears only when graphs, temperatures
                            // and url are all non-null.
                            forecastExpert.graphs?.temperatures?.url?.let {
                                CardBlocImage(image = it, desc = "Temperatures",
                                    navClick = { navToRouteWithOptions(subNavController, BottomNavItem.RealTime.route) }
                                )
                            }
                            // The first bulletin map's france image is used, with an empty string
                            // when there is no map. ContentScale.Fit keeps the whole map visible,
                            // and tapping opens the National tab rather than RealTime.
                            CardBlocImage(image = forecastExpert.bulletin.maps.getOrNull(0)?.france ?: "", desc = "Prévisions", scale = ContentScale.Fit,
                                navClick = { navToRouteWithOptions(subNavController, BottomNavItem.National.route) }
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Returns a State holding the latest event of this Lifecycle. It starts at ON_ANY, and on
 * addObserver the registry sends the events that bring the observer up to the current state, so
 * the value soon matches it. DisposableEffect is keyed on this lifecycle, so a different lifecycle
 * removes the old observer and adds a new one. The remembered state object stays the same across
 * those changes.
 */
@Composable
fun Lifecycle.observeAsState(): State<Lifecycle.Event> {
    val state = remember { mutableStateOf(Lifecycle.Event.ON_ANY) }
    DisposableEffect(this) {
        val observer = LifecycleEventObserver { _, event ->
            state.value = event
        }
        this@observeAsState.addObserver(observer)
        // The observer is removed when the composable leaves composition, so the lifecycle holds
        // no reference to this state afterwards.
        onDispose {
            this@observeAsState.removeObserver(observer)
        }
    }
    return state
}
