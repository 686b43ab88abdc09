/*
 * Draws the automatic forecast for the day held as selectedItem in the view state, and draws
 * nothing when that item is not a ForecastAuto. A horizontal strip shows up to five days; tapping
 * one makes it the selected item through the model and asks the application for an interstitial,
 * and the changed state recomposes this view for that day. A trailing card navigates the main
 * controller to the table route. Below come the day's weekday and date with the update time, two
 * picto blocks, two side-by-side blocks, and an hour-by-hour row built from the selected day's
 * entries.
 */
package com.ixsadex.villes.ui.screens.forecast

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.ixsadex.villes.WeatherApplication
import com.ixsadex.villes.data.model.ForecastAuto
import com.ixsadex.villes.data.model.ForecastAutomatic

/**
 * Reading viewState.value here subscribes this composable to the state, so a new selection redraws
 * it.
 */
@Composable
fun ForecastAutoView(navController: NavHostController, subNavController: NavHostController, forecast: ForecastAutomatic, viewState: State<ForecastViewModel.ViewState>, model: ForecastViewModel) {
    // The cast needs the application class to be WeatherApplication, whose showInterstitial the
    // taps below call; any other class would throw ClassCastException.
    val context = (LocalContext.current.applicationContext as WeatherApplication)

    (viewState.value.selectedItem as? ForecastAuto)?.let { selected ->
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Inside verticalScroll the height is unbounded, so fillMaxSize only fills the width
            // and the column takes its content's height.
            Column (
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Card(modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)) {

                    LazyRow(modifier = Modifier.wrapContentHeight()) {
                        item(content = ComposableSingletonsForecastAutoViewKt.leadingSpacer)
                        // take(5) keeps the first five days at most; a shorter list is shown
                        // whole, and an empty one leaves only the spacer and the table card.
                        items(items = forecast.forecasts.take(5)) { dayForecast ->
                            ForecastDayAuto(dayForecast) {
                                // Changing the selection updates viewState, which recomposes this
                                // view with the tapped day; the interstitial request follows on
                                // every tap.
                                model.setSelectedItemAuto(dayForecast)
                                context.showInterstitial()
                            }
                        }
                        item {
                            Card(
                                onClick = {
                                    navController.navigate("table") {
                                        // Popping up to the graph's start destination with
                                        // saveState drops the screens above it but keeps their
                                        // state; with no start route nothing is popped and table
                                        // is simply pushed.
                                        navController.graph.startDestinationRoute?.let { route ->
                                            popUpTo(route) {
                                                saveState = true
                                            }
                                        }
                                        // launchSingleTop avoids a second table entry when table
                                        // is already on top.
                                        launchSingleTop = true
                                        // This sits inside the navigate options builder, so the
                                        // interstitial is requested while the navigation is being
                                        // set up, before it completes.
                                        context.showInterstitial()
                                    }
                                },
                                modifier = Modifier
                                    .height(BLOC_HEIGHT.dp)
                                    .width(MODULE_CARD_WIDTH),
                                colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                                content = ComposableSingletonsForecastAutoViewKt.addIcon
                            )
                        }
                    }
                }

                Row(modifier = Modifier
                    .height(104.dp)
                    .wrapContentHeight()
                    , verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Column(modifier = Modifier
                        .width(40.dp)
                        , horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(selected.dateWeekday, fontSize = 16.dp.dpToSp())
                        Text(selected.dateDay, fontWeight = FontWeight.Bold, fontSize = 26.dp.dpToSp())
                    }

                    Row(horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically) {
                        Text("mise à jour:", fontSize = 12.dp.dpToSp())
                        // The leading space separates the date from the label text.
                        Text(" ${forecast.updatedDate}", fontSize = 12.dp.dpToSp())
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
                        PictoBlocAuto(selected, true, true, "matin")
                        PictoBlocAuto(selected, false, true, "aprem")
                    }
                }

                // heightIn keeps the row between BLOC_HEIGHT and BLOC_HEIGHT_MAX dp whatever the
                // blocks ask for.
                Row(modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = BLOC_HEIGHT.dp, max = BLOC_HEIGHT_MAX.dp)
                    .padding(horizontal = 16.dp)
                    ,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically) {

                    // Equal weights split the width left after the 8 dp gap evenly between the two
                    // blocks.
                    UmbrellaBlocAuto(modifier = Modifier.weight(1f), forecast = selected)
                    WindBlocAuto(modifier = Modifier.weight(1f), forecast = selected)
                }

                // The day's hours, each with its picto, rain and wind.
                Card(modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)) {
                    Row(modifier = Modifier
                        .fillMaxWidth()
                        .padding(8.dp), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
                        // The row does not scroll, so all entries must fit within the card's
                        // width.
                        selected.entries.forEach { entry ->
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                // step is shown with an h suffix, so a step of 9 reads 9h.
                                Text("${entry.step}h", fontSize = 14.dp.dpToSp())
                                PictoAutoBloc(entry)
                                UmbrellaAutoBloc(entry)
                                WindAutoBloc(entry)
                            }
                        }
                    }
                }
            }
        }
    }
}
