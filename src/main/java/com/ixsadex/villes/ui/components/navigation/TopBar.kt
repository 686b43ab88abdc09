/*
 * Draws the app's top bar: a title with the current city and three actions that share the app,
 * open the "table" route and toggle the drawer. The title follows the forecast view model's state
 * and falls back to the global state's city code when no forecast city is loaded.
 */
package com.ixsadex.villes.ui.components.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import com.ixsadex.villes.LocalGlobalState
import com.ixsadex.villes.R
import com.ixsadex.villes.ui.components.shareApp
import com.ixsadex.villes.ui.screens.forecast.ForecastViewModel
import org.koin.androidx.compose.koinViewModel

/**
 * controller may be null, and then the table button does nothing; the caller owns the drawer and
 * supplies toggleDrawer.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TopBar(controller: NavController?, model: ForecastViewModel = koinViewModel(), toggleDrawer: () -> Unit) {
    val context = LocalContext.current
    val globalState = LocalGlobalState.current
    // collectAsState makes the bar recompose on each new viewState, so the title changes once a
    // forecast arrives.
    val viewState = model.viewState.collectAsState().value
    // Order is forecast city name, then currentCityCode, then empty; with both null the title
    // reads "Météo - " with nothing after.
    val cityCode= viewState.forecast?.city?.name ?: globalState.currentCityCode ?: ""
    // Dark theme uses a fixed dark blue at 80% opacity. Light theme uses the theme's primary at 2%
    // alpha, which is nearly transparent.
    val containerColor = if (globalState.useDarkTheme) Color(0xff051f3e)
        .copy(alpha = 0.8f)
    else MaterialTheme.colorScheme.primary
        .copy(alpha = 0.02f)
    TopAppBar(
        title = { Text("Météo - $cityCode") },
        actions = {
            IconButton(
                onClick = { context.shareApp() }) {
                Icon(
                    imageVector = Icons.Default.Share,
                    contentDescription = "Partager")
            }
            IconButton(
                onClick = {
                    controller?.navigate("table")
                }) {
                Icon(
                    imageVector = Icons.Default.DateRange,
                    contentDescription = "données factuelles")
            }

            IconButton(
                onClick = { toggleDrawer() }) {
                Icon(imageVector = Icons.Default.List,
                    contentDescription = stringResource(R.string.locations))
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = containerColor)
    )
}
