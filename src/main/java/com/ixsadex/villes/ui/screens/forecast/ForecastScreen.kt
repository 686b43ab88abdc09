/*
 * Draws a weather forecast screen with Jetpack Compose. ForecastScreen collects the view model's
 * state and asks it to refresh whenever the current city code changes. It then cross-fades between
 * a loading placeholder and a view chosen by the runtime type of the forecast. The other
 * composables are building blocks for those views: rain, wind, pollution and temperature-gap
 * cards, day cards that enlarge the selected day, and PictoBloc, which loads an SVG pictogram
 * through Coil above a temperature. The Auto and Expert variants of a card read ForecastAuto or
 * the Forecast summary and pass the values to one shared private renderer.
 */
package com.ixsadex.villes.ui.screens.forecast

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import com.ixsadex.villes.R
import com.ixsadex.villes.data.model.Entry
import com.ixsadex.villes.data.model.Forecast
import com.ixsadex.villes.data.model.ForecastAuto
import com.ixsadex.villes.data.model.ForecastAutomatic
import com.ixsadex.villes.data.model.ForecastExpert
import com.ixsadex.villes.LocalGlobalState
import com.ixsadex.villes.ui.components.weather.Gap
import com.ixsadex.villes.ui.components.weather.Gust
import com.ixsadex.villes.ui.components.weather.Pollute
import com.ixsadex.villes.ui.components.weather.Temperature
import com.ixsadex.villes.ui.components.weather.Umbrella
import com.ixsadex.villes.ui.components.weather.Wind
import org.koin.androidx.compose.koinViewModel
import kotlin.math.roundToInt

/**
 * Height in dp of each day card in ForecastDay and ForecastDayAuto. It is stored as a plain Int
 * and turned into dp where it is used.
 */
const val BLOC_HEIGHT = 120
const val BLOC_HEIGHT_MAX = 140

const val CARD_HEIGHT = 260

val MODULE_CARD_WIDTH = 56.dp

/**
 * The view model comes from Koin unless one is passed in. Both nav controllers and the view model
 * are handed unchanged to whichever forecast view is chosen.
 */
@Composable
fun ForecastScreen(navController: NavHostController, subNavController: NavHostController, model: ForecastViewModel = koinViewModel()) {
    val localViewState = model.viewState.collectAsState()

    // This field can hold either forecast type, and the branch below picks the
    // view by the runtime type.
    val forecast = localViewState.value.forecast

    // A missing city code falls back to an empty string. Because the code is the LaunchedEffect
    // key, a new code cancels any running refresh and starts a new one, while recompositions with
    // the same code do not call refreshForecast again.
    val cityCode = LocalGlobalState.current.currentCityCode ?: ""
    LaunchedEffect(key1 = cityCode, block = { model.refreshForecast(cityCode) })

    Box(modifier = Modifier.fillMaxSize()) {
        // Both AnimatedVisibility blocks read the same loading flag with opposite values. When the
        // flag flips, one fades out while the other fades in over the same Box.
        AnimatedVisibility(
            visible = localViewState.value.loading,
            enter = fadeIn(),
            exit = fadeOut(),
            content = ComposableSingletonsForecastScreenKt.loadingContent
        )
        AnimatedVisibility(
            visible = !localViewState.value.loading,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // The forecast is a local val, so the is-checks smart-cast it. Any value that is
            // neither ForecastExpert nor ForecastAutomatic renders nothing once loading ends.
            if (forecast is ForecastExpert) {
                ForecastExpertView(navController, subNavController, forecast, localViewState, model)
            } else if (forecast is ForecastAutomatic) {
                ForecastAutoView(navController, subNavController, forecast, localViewState, model)
            }
        }
    }
}

/**
 * ForecastAuto gives no rain probability, so the umbrella gets a fixed 70 when any 24-hour rain is
 * forecast and 0 otherwise. For example, rain24 = 2.6 gives percent 70 and the label "3mm". A
 * rain24 of 0 or less gives percent 0 and a dash.
 */
@Composable
fun UmbrellaBlocAuto(modifier: Modifier = Modifier, forecast : ForecastAuto) {
    val percent = if (forecast.rain24 > 0) 70 else 0
    val rain = "${forecast.rain24.roundToInt()}"
    Card(
        modifier = modifier
            .fillMaxHeight()
            .defaultMinSize(minWidth = 72.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(vertical = 8.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Umbrella(percent)
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(text = "Cumul", fontSize = dpToSp(13.dp))
                // takeIf returns null when percent is 0, so the elvis operator shows "-" instead
                // of an amount.
                Text(text = "${rain}mm".takeIf { percent > 0 } ?: "-", fontSize = dpToSp(13.dp))
            }
        }
    }
}

/**
 * Passes the summary's rain probability and rain text straight to the shared UmbrellaBloc card.
 */
@Composable
fun UmbrellaBlocExpert(modifier: Modifier = Modifier, forecast : Forecast) {
    val percent = forecast.summary.rainProbability
    val rain = forecast.summary.rain
    UmbrellaBloc(modifier, rain, percent)

}

/**
 * The amount line appears only when the probability is above zero. At 0 the card shows just
 * "Risque" and "0%".
 */
@Composable
private fun UmbrellaBloc(modifier: Modifier = Modifier, rain: String?, rainProbability: Int) {
    Card(
        modifier = modifier
            .fillMaxHeight()
            .defaultMinSize(minWidth = 72.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(vertical = 8.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Umbrella(rainProbability)
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(text = "Risque", fontSize = dpToSp(13.dp))
                Text(text = "${rainProbability}%", fontSize = dpToSp(13.dp))
                if (rainProbability > 0) {
                    Text(text = "$rain", fontSize = dpToSp(13.dp))
                }
            }

        }
    }
}

/**
 * ForecastAuto has no gust value, so none is passed and WindBloc's default of -1 goes to Gust.
 */
@Composable
fun WindBlocAuto(modifier: Modifier = Modifier, forecast: ForecastAuto) {
    val speed = forecast.windSpeed
    val direction = forecast.windShortDirection
    WindBloc(modifier, speed, direction)
}

@Composable
fun WindBlocExpert(modifier: Modifier = Modifier, forecast: Forecast) {
    val speed = forecast.summary.windSpeed
    val direction = forecast.summary.windDirection
    val gust = forecast.summary.gust
    WindBloc(modifier, speed, direction, gust)
}

/**
 * Every field comes from the caller. When the caller supplies no gust, -1 is forwarded to Gust.
 */
@Composable
private fun WindBloc(modifier: Modifier = Modifier, speed: Int, direction: String, gust: Int = -1) {
    Card(
        modifier = modifier
            .fillMaxHeight()
            .defaultMinSize(minWidth = 72.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(vertical = 8.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Wind(speed, direction)
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Only the eight compass codes map to French names, so any other code, such as
                // "NNE", shows "-". The Wind icon above still receives the raw direction.
                Text(
                    text = when(direction) {
                        "N" -> "Nord"
                        "S" -> "Sud"
                        "E" -> "Est"
                        "W" -> "Ouest"
                        "NE" -> "Nord-Est"
                        "SE" -> "Sud-Est"
                        "NW" -> "Nord-Ouest"
                        "SW" -> "Sud-Ouest"
                        else -> "-"
                    },
                    fontSize = dpToSp(13.dp)
                )
                Text(text = "${speed}km/h", fontSize = dpToSp(13.dp))
                Gust(gust)
            }
        }
    }
}

/**
 * The raw pollution index goes to Pollute. The text label maps only the values 1 through 6, so 0,
 * 7 or any other value shows "-".
 */
@Composable
fun PolluteBloc(modifier: Modifier = Modifier, forecastExpert: ForecastExpert) {
    Card(
        modifier = modifier
            .fillMaxHeight()
            .defaultMinSize(minWidth = 72.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(vertical = 8.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                modifier = Modifier
                    .clip(CircleShape)
                    .size(40.dp),
                painter = painterResource(id = R.drawable.ic_pollution_full),
                contentDescription = ""
            )
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Pollute(forecastExpert.pollution)
                Text(
                    text = when (forecastExpert.pollution) {
                        1 -> "Bon"
                        2 -> "Moyen"
                        3 -> "Dégradé"
                        4 -> "Mauvais"
                        5 -> "Très Mauvais"
                        6 -> "Ext. Mauvais"
                        else -> "-"
                    },
                    fontSize = dpToSp(13.dp)
                )
            }
        }
    }
}


/**
 * Converts a dp size to sp through the current Density. The resulting text then renders at the
 * physical size of that many dp, whatever the user's font scale. For example, 13.dp at a font
 * scale of 1.3 becomes 10 sp, which draws at 13 dp.
 */
@Composable
fun dpToSp(dp: Dp): TextUnit {
    val density = LocalDensity.current
    return with(density) { dp.toSp() }
}

// Same JVM signature as dpToSp(dp) otherwise.
@JvmName("dpToSpOf")
@Composable
fun Dp.dpToSp(): TextUnit = dpToSp(this)


/**
 * The temperature gap is always shown. The "normale" lines appear only when records, max and
 * average are all non-null, because the safe-call chain otherwise skips the let block.
 */
@Composable
fun GapBloc(modifier: Modifier = Modifier, forecast: Forecast) {
    Card(
        modifier = modifier
            .fillMaxHeight()
            .defaultMinSize(minWidth = 72.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(vertical = 8.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                modifier = Modifier
                    .clip(CircleShape)
                    .size(40.dp),
                painter = painterResource(id = R.drawable.ic_gap_full),
                contentDescription = ""
            )
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Gap(forecast.summary.tempGap)
                forecast.records?.max?.average?.let {
                    Text(text="normale", fontSize = dpToSp(13.dp))
                    Text(text="${it}°C", fontSize = dpToSp(13.dp))
                }
            }
        }
    }
}


/**
 * Day cards use their list position: index 0 is labelled yesterday and index 1 today. Yesterday is
 * scaled to 0.7 and every other day to 0.9. The selection scale multiplies on top, so a selected
 * today card ends at 0.9 × 1.05 = 0.945.
 */
@Composable
fun ForecastDay(forecast: Forecast, index: Int, onSelected: () -> Unit) {
    val isYesterday = index == 0
    val isToday = index == 1

    // Selection is read from the view model's state rather than passed in. The stored item is
    // compared with this forecast using equals, so Forecast's equality decides which card is
    // highlighted.
    val model = koinViewModel<ForecastViewModel>()
    val viewState = model.viewState.collectAsState()

    val isSelected = viewState.value.selectedItem == forecast

    Card(
        onClick = { onSelected() },
        modifier = Modifier
            .height(BLOC_HEIGHT.dp)
            .fillMaxWidth()
            .scale(if (isYesterday) 0.7f else 0.9f)
            .scale(if (isSelected) 1.05f else 1.0f)
            .padding(horizontal = 4.dp, vertical = 0.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color.Transparent,
        )

    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Days after today show the day name followed by the day number.
            Text(
                text = if (isYesterday) "hier" else if (isToday) "auj." else "${forecast.dateWeekday} ${forecast.dateDay}",
                fontSize = dpToSp(13.dp)
            )
            Column {
                // Each day card shows the afternoon entry's pictogram at the small size.
                PictoBlocExpert(forecast.entries.afternoon, false)

            }
        }
    }
}

/**
 * Unlike ForecastDay, this card has no yesterday or today labels and no base shrink. Only the
 * selection scale of 1.05 applies.
 */
@Composable
fun ForecastDayAuto(forecast: ForecastAuto, onSelected: () -> Unit) {
    val model = koinViewModel<ForecastViewModel>()
    val viewState = model.viewState.collectAsState()

    val isSelected = viewState.value.selectedItem == forecast

    Card(
        onClick = { onSelected() },
        modifier = Modifier
            .height(BLOC_HEIGHT.dp)
            .fillMaxWidth()
            .scale(if (isSelected) 1.05f else 1.0f)
            .padding(horizontal = 4.dp, vertical = 0.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color.Transparent,
        )

    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = "${forecast.dateWeekday} ${forecast.dateDay}",

                    )
            }
            Column {
                // Passing false for am selects the afternoon pictogram with the maximum
                // temperature.
                PictoBlocAuto(forecast, false)
            }
        }
    }
}


/**
 * With am set, the morning pictogram is paired with tmin; otherwise the afternoon pictogram is
 * paired with tmax. toInt drops any fraction, so 12.8 shows as 12, while the rain card rounds.
 */
@Composable
fun PictoBlocAuto(forecast: ForecastAuto, am: Boolean, large: Boolean = false, label: String? = null) {
    PictoBloc(if (am) forecast.amPictoFile else forecast.pmPictoFile, if (am) forecast.tmin.toInt() else forecast.tmax.toInt(), large, label)
}

@Composable
fun PictoBlocExpert(entry: Entry, large: Boolean = false, label: String? = null) {
    PictoBloc(entry.pictoFile, entry.temp, large, label)
}

/**
 * The label row is optional and is omitted when null. The pictogram is 64 dp when large and 56 dp
 * otherwise, cropped to fill its square, with the temperature below it.
 */
@Composable
fun PictoBloc(pictoFile: String, temp: Int, large: Boolean = false, label:  String? = null) {

    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        if (label != null) {
            Text(
                text = label,
                fontSize = dpToSp(13.dp)
            )
        }

        val context = LocalContext.current
        // The request is rebuilt on each recomposition. The decoder factory sends every loaded
        // source through SvgDecoder, so pictoFile is always decoded as SVG. Crossfade animates the
        // image in once it loads.
        val request = ImageRequest.Builder(context)
            .data(pictoFile)
            .decoderFactory { result, options, _ ->
                SvgDecoder(result.source, options)
            }
            .crossfade(true)
            .build()
        AsyncImage(
            model = request,
            contentDescription = "",
            modifier = Modifier.size(if (large) 64.dp else 56.dp),
            contentScale = ContentScale.Crop
        )
        Temperature(temp)
    }
}
