/*
 * Shows a city's forecast as a list of cards. It loads the data through ForecastViewModel and
 * renders one of two kinds: expert forecasts, with one expandable ForecastRow per day and a
 * closing ForecastTendency card, or automatic ones, with one fixed ForecastAutoRow per day. The
 * city code comes from LocalGlobalState, and each time it changes one effect asks the view model
 * to refresh and creates a sticky banner placement whose auto reload lasts until that effect is
 * cancelled. Two DataStore booleans tune the view: use_detailed_view seeds the expand-all toggle
 * once, and use_gap, read live in each row, decides whether the temperature-gap block or the wind
 * block sits in the summary line. The small *Bloc functions map model fields onto the shared
 * UmbrellaBloc, WindBloc and PictoBloc layouts.
 */
package com.ixsadex.villes.ui.screens.forecast

import android.widget.FrameLayout
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.navigation.NavHostController
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.BannerPlacementSize
import com.taltator.addapptr.Placement
import com.taltator.addapptr.StickyBannerPlacement
import com.taltator.addapptr.StickyBannerPlacementListener
import com.ixsadex.villes.LocalGlobalState
import com.ixsadex.villes.data.model.Entry
import com.ixsadex.villes.data.model.EntryAuto
import com.ixsadex.villes.data.model.Forecast
import com.ixsadex.villes.data.model.ForecastAuto
import com.ixsadex.villes.data.model.ForecastAutomatic
import com.ixsadex.villes.data.model.ForecastExpert
import com.ixsadex.villes.data.model.Tendency
import com.ixsadex.villes.ui.components.AppRestrictedBloc
import com.ixsadex.villes.ui.components.weather.Gap
import com.ixsadex.villes.ui.components.weather.Gust
import com.ixsadex.villes.ui.components.weather.Picto
import com.ixsadex.villes.ui.components.weather.Temperature
import com.ixsadex.villes.ui.components.weather.Umbrella
import com.ixsadex.villes.ui.components.weather.Wind
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlin.math.roundToInt
import org.koin.compose.viewmodel.koinViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ForecastTabScreen(model: ForecastViewModel = koinViewModel(), navController: NavHostController) {

    // Collected as Compose state, so every new view state recomposes the screen, and its loading
    // flag chooses between the loader and the list below.
    val viewState by model.viewState.collectAsState()
    // This is the expand-all flag. It is passed to every ForecastRow as forceExpanded, and each
    // flip overrides whatever state a row was left in by taps.
    var dropDownExpanded by remember { mutableStateOf(false) }
    val globalState = LocalGlobalState.current
    // A missing city code becomes the empty string, so the refresh effect below still runs, using
    // "" both as its key and as the city it refreshes.
    val city = globalState.currentCityCode ?: ""

    // "Vue détaillée dans le tableau à 15j" (Settings) opens the table with every row expanded, as
    // the expand-all toggle does; the toggle still works from there.
    val context = LocalContext.current
    // Keyed on Unit, so it runs once per entry into composition and reads only the first
    // preferences snapshot. A missing key counts as collapsed.
    LaunchedEffect(Unit) {
        dropDownExpanded = context.getDataStore().data.first()[booleanPreferencesKey("use_detailed_view")] ?: false
    }

    // Kept in remembered state so the list can reach the banner's view. It is null until the city
    // effect assigns it, and it stays null when creation fails.
    var placement: StickyBannerPlacement? by remember {
        mutableStateOf(null)
    }

    // Keyed on city. When the city changes, the running block is cancelled, and its finally clause
    // stops the old placement's reload before a new run refreshes the data and creates a fresh
    // placement.
    LaunchedEffect(city) {

        // The refresh is requested before any banner work, so the banner setup below does not hold
        // it back.
        model.refreshForecast(city)

        val placementName = "<PLACEMENT_NAME>"
        // Creation may return null. In that case no listener is set, no reload starts, and the
        // placement state is set to null.
        val bannerPlacement = AATKit.createStickyBannerPlacement(placementName, BannerPlacementSize.Banner320x53)
        if (bannerPlacement != null) {
            val listener = object : StickyBannerPlacementListener {
                override fun onPauseForAd(placement: Placement) {
                }

                override fun onResumeAfterAd(placement: Placement) {
                }

                override fun onHaveAd(placement: Placement) {
                }

                override fun onNoAd(placement: Placement) {
                }
            }
            bannerPlacement.setListener(listener)
            bannerPlacement.startAutoReload()
        }
        // Assigned even when null, so a city whose banner could not be created does not keep the
        // previous city's placement in state.
        placement = bannerPlacement
        // Its auto reload stops when the city changes or the screen is left.
        try { awaitCancellation() } finally { bannerPlacement?.stopAutoReload() }

    }

    // The transparent container lets whatever is drawn behind the screen show through the
    // Scaffold.
    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletonsForecastTabScreenKt.previsionsTitle,
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }, content = ComposableSingletonsForecastTabScreenKt.backIcon)
                },
                actions = {
                    IconButton(onClick = { dropDownExpanded = !dropDownExpanded }) {
                        // The icon reflects the current flag: ExpandLess while every row is forced
                        // open, and ExpandMore otherwise.
                        Icon(if (dropDownExpanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
                            contentDescription = if(dropDownExpanded) "Réduire tout" else "Développer tout")
                    }
                },
            )
        },
        containerColor = Color.Transparent
    ) { padding ->
        Box(modifier = Modifier
            .padding(padding)
            .fillMaxSize()
        ) {

            // This and the next AnimatedVisibility use opposite conditions in the same Box, so the
            // loader and the list cross-fade rather than stacking.
            AnimatedVisibility(
                visible = viewState.loading,
                enter = fadeIn(),
                exit = fadeOut(),
                content = ComposableSingletonsForecastTabScreenKt.loadingContent
            )

            AnimatedVisibility(
                visible = !viewState.loading,
                enter = fadeIn(),
                exit = fadeOut()
            ) {

                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(bottom = 0.dp)
                ) {

                    // Banner item, currently switched off
                    if (false) {
                        item {
                            AndroidView(
                                factory = { context ->
                                    FrameLayout(context).apply {
                                        layoutParams = FrameLayout.LayoutParams(
                                            FrameLayout.LayoutParams.MATCH_PARENT,
                                            250 //pixel
                                        )
                                        placement?.placementView?.let { addView(it) }
                                    }
                                },
                                modifier = Modifier.fillMaxWidth()
                            )
                        }
                    }

                    // The forecast is chosen by its runtime type. If it is neither ForecastExpert
                    // nor ForecastAutomatic, the list stays empty. The explicit casts are needed
                    // because viewState is a delegated local, which Kotlin does not smart-cast
                    // through.
                    if (viewState.forecast is ForecastExpert) {

                        // Items have no keys, so rows are identified by position. The index is
                        // ignored.
                        itemsIndexed(
                            items = (viewState.forecast as ForecastExpert).forecasts.toMutableList(),
                        ) { _, forecast ->

                            ForecastRow(forecast, dropDownExpanded)
                        }
                        // The tendency card always follows the last expert day. Automatic
                        // forecasts get no such card.
                        item {
                            ForecastTendency((viewState.forecast as ForecastExpert).tendency)
                        }
                    }
                    else if (viewState.forecast is ForecastAutomatic) {
                        // Automatic days get neither the expand toggle nor a detail panel.
                        items((viewState.forecast as ForecastAutomatic).forecasts) { forecast ->
                            ForecastAutoRow(forecast)
                        }
                    }
                }
            }
        }
    }

    AppRestrictedBloc()
}

/**
 * Draws the tendency card: a centered title with the start and end weekday and day, the start and
 * end pictos joined by an arrow, and the tendency text justified below.
 */
@Composable
private fun ForecastTendency(tendency: Tendency) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp),
        colors = CardDefaults.cardColors()
    ) {
        Column (
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(text = "Tendance du ${tendency.startDateWeekday} ${tendency.startDateDay} au ${tendency.endDateWeekday} ${tendency.endDateDay}",
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center
            )

            Row (
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Picto(tendency.startPictoFile)
                Icon(Icons.Default.ArrowForward, contentDescription = "")
                Picto(tendency.endPictoFile)
            }

            Text(text = tendency.text,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Justify)
        }
    }
}

/**
 * Draws one expert day. The summary line shows morning and afternoon pictos, the umbrella, and
 * either the gap or the wind. Tapping the card toggles a detail panel with the day's text and
 * whichever of gap and wind is not already in the summary.
 */
@Composable
private fun ForecastRow(forecast: Forecast, forceExpanded: Boolean) {
    // The initial value comes from forceExpanded, but remember keeps the state across
    // recompositions. Without the effect below, later flips of the toggle would never reach rows
    // that are already composed.
    var detailVisible by remember { mutableStateOf(forceExpanded) }

    // Runs on entry and on each change of forceExpanded, overriding manual taps. For example, a
    // row opened by tap stays open when the toggle goes from false to true, and a flip from true
    // to false closes every row.
    LaunchedEffect(forceExpanded) {
        detailVisible = forceExpanded
    }

    val context = LocalContext.current
    // Stays false until the first preferences emission arrives, so a row may briefly show wind in
    // its summary before switching.
    var useGap by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        // collectLatest keeps listening while the row is composed, so changing the use_gap setting
        // updates rows already on screen. Each row runs its own collector.
        context.getDataStore().data.collectLatest {
            useGap = it[booleanPreferencesKey("use_gap")] ?: false
        }
    }

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp),
        onClick = { detailVisible = !detailVisible },
        colors = CardDefaults.cardColors()
    ) {

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {

            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(forecast.dateWeekday, fontSize = dpToSp(15.dp))
                Text(forecast.dateDay, fontSize = dpToSp(15.dp))
            }

            // SpaceBetween spreads the four fixed-width blocks (morning, afternoon, umbrella, gap
            // or wind) across the width left after the date column.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {

                val morningEntry = forecast.entries.morning
                PictoExpertBloc(morningEntry)
                val afternoonEntry = forecast.entries.afternoon
                PictoExpertBloc(afternoonEntry)

                UmbrellaExpertBloc(forecast)

                // The detail panel below uses the mirrored condition, so the gap block and the
                // wind block each appear exactly once per row: one in the summary and the other in
                // the detail.
                if (useGap)
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(text = "écart", fontSize = dpToSp(13.dp))
                        Gap(forecast.summary.tempGap)
                    }
                else
                    WindExpertBloc(forecast)
            }

        }

        AnimatedVisibility(visible = detailVisible) {
            // IntrinsicSize.Min sizes the row to its tallest child, which gives the fillMaxHeight
            // divider a bounded height equal to the taller of the text and the side column.
            Row(
                modifier = Modifier
                    .height(IntrinsicSize.Min)
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // weight(1f) lets the text take all width left after the divider and the side
                // column.
                Text(forecast.text, modifier = Modifier.weight(1f))
                Divider(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(1.dp),
                    thickness = 1.dp,
                    color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.5f)
                )

                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    if (useGap)
                        WindExpertBloc(forecast)
                    else {
                        Text(text = "écart", fontSize = dpToSp(13.dp))
                        Gap(forecast.summary.tempGap)

                        // The normal value is shown only when both records and max are present,
                        // and the stored average is printed as-is, followed by °C.
                        val tempNormal = forecast.records?.max?.average
                        if (tempNormal != null) {
                            Text(text = "normale", fontSize = dpToSp(13.dp))
                            Text(text = "${tempNormal}°C", fontSize = dpToSp(13.dp))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one automatic day with no click handling. The first picto uses the morning file with tmin
 * and the second the afternoon file with tmax, followed by rain and wind.
 */
@Composable
private fun ForecastAutoRow(forecast: ForecastAuto) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp)

    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(forecast.dateWeekday)
                Text(forecast.dateDay)
            }

            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                PictoAutoBloc(forecast, true)
                PictoAutoBloc(forecast, false)
                UmbrellaAutoBloc(forecast)
                WindAutoBloc(forecast)
            }
        }
    }
}

@Composable
fun UmbrellaAutoBloc(entry: EntryAuto) {
    // Public EntryAuto variant of the ForecastAuto mapping below. Rain above 0.2 gives probability
    // -1, anything else gives 0. For example, 0.5 gives -1 and "1mm" (0.5 rounds up), 0.1 gives 0
    // and "0mm", and -0.6 rounds to -1, which gives a null quantity.
    val probability = if (entry.precipitation > 0.2) -1 else 0
    val quantity = entry.precipitation.roundToInt().let { if (it >= 0) "${it}mm" else null }
    UmbrellaBloc(probability, quantity, true)
}

@Composable
private fun UmbrellaAutoBloc(forecastAuto: ForecastAuto) {
    // Same mapping, applied to rain24. For example, 2.4 gives probability -1 and "2mm".
    val probability = if (forecastAuto.rain24 > 0.2) -1 else 0
    val quantity = forecastAuto.rain24.roundToInt().let { if (it >= 0) "${it}mm" else null }
    UmbrellaBloc(probability, quantity, true)
}

@Composable
private fun UmbrellaExpertBloc(forecast: Forecast) {
    // Expert values pass through unchanged in full-size mode, so the percentage line is shown.
    UmbrellaBloc(forecast.summary.rainProbability, forecast.summary.rain)
}

/**
 * In small mode only the quantity line is shown. In full mode the percentage is always shown, and
 * the quantity is added only when the probability is positive and the quantity is non-null. For
 * example, 30 and "2mm" show "30%" then "2mm", while 0 shows only "0%".
 */
@Composable
private fun UmbrellaBloc(probability: Int, quantity: String?, small: Boolean = false) {
    // The fixed 56dp width matches PictoBloc, so these blocks line up from row to row.
    Column(
        modifier = Modifier
            .width(56.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        Umbrella(probability)
        if (!small) {
            Text(text = "$probability%", fontSize = dpToSp(16.dp), lineHeight = dpToSp(16.dp))
            if (probability > 0 && quantity != null) {
                Text(text = "$quantity", fontSize = dpToSp(14.dp), lineHeight = dpToSp(14.dp))
            }
        } else {
            Text(text = quantity.toString(), fontSize = dpToSp(14.dp), lineHeight = dpToSp(14.dp))
        }
    }
}

@Composable
fun WindAutoBloc(entry: EntryAuto) {
    // Public EntryAuto variant. It passes the short direction code as the arrow and leaves gust at
    // its default.
    val speed = entry.windSpeed
    val arrow = entry.windShortDirection
    WindBloc(speed, arrow)
}

@Composable
private fun WindAutoBloc(forecastAuto: ForecastAuto) {
    val speed = forecastAuto.windSpeed
    val arrow = forecastAuto.windShortDirection
    WindBloc(speed, arrow)
}

@Composable
private fun WindExpertBloc(forecast: Forecast) {
    // Only the expert summary supplies a gust. Both auto variants fall back to WindBloc's default
    // of -1.
    val speed = forecast.summary.windSpeed
    val arrow = forecast.summary.windDirection
    val gust = forecast.summary.gust

    WindBloc(speed, arrow, gust)
}

@Composable
private fun WindBloc(speed: Int, arrow: String, gust: Int = -1) {
    // Fixed at 64dp, so the wind column keeps the same position in every row regardless of how
    // long the speed text is.
    Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.width(64.dp)) {
        Wind(speed, arrow)
        Text(text = "${speed}km/h", fontSize = dpToSp(14.dp))
        Gust(gust)
    }
}

@Composable
private fun PictoExpertBloc(entry: Entry) {
    val pictoFile = entry.pictoFile
    val temperature = entry.temp
    PictoBloc(pictoFile, temperature)
}

@Composable
private fun PictoAutoBloc(forecastAuto: ForecastAuto, morning: Boolean) {
    val pictoFile = if (morning) forecastAuto.amPictoFile else forecastAuto.pmPictoFile
    // toInt truncates toward zero, so 7.9 shows 7 and -2.6 shows -2. The EntryAuto overload below
    // rounds instead.
    val temperature = (if (morning) forecastAuto.tmin else forecastAuto.tmax).toInt()
    PictoBloc(pictoFile, temperature)
}

@Composable
fun PictoAutoBloc(entry: EntryAuto) {
    val pictoFile = entry.pictoFile
    // A null tmax is shown as 0. Otherwise the value is rounded, so 7.5 shows 8.
    val temperature = entry.tmax?.roundToInt() ?: 0
    PictoBloc(pictoFile, temperature)
}

/**
 * Shared by expert and automatic rows. It stacks the picto above its temperature in a 56dp column.
 */
@Composable
private fun PictoBloc(pictoFile: String, temperature: Int) {
    Column(
        modifier = Modifier.width(56.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Picto(pictoFile)
        Temperature(temperature)
    }
}
