/*
 * Loads the almanach of the city in global state and shows it once the view model's state holds
 * one. The load runs again only when the city code changes. Until the almanach is non-null the
 * scaffold shows only the back bar, with no loading or error view.
 */
package com.ixsadex.villes.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.ixsadex.villes.LocalGlobalState
import com.ixsadex.villes.ui.screens.forecast.ForecastViewModel

/**
 * The current city's almanach: title, date and text.
 */
@Composable
fun AlmanachScreen(controller: NavHostController, model: ForecastViewModel) {
    val viewState by model.viewState.collectAsState()
    // Without a current city, the empty string is passed to loadAlmanach.
    val city = LocalGlobalState.current.currentCityCode ?: ""
    LaunchedEffect(city) {
        model.loadAlmanach(city)
    }
    val almanach = viewState.almanach
    Scaffold(
        topBar = { BackTopBar(controller, "Almanach") },
        containerColor = Color.Transparent
    ) { padding ->
        if (almanach != null) Column(
            modifier = Modifier
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
        ) {
            Text(text = almanach.title, fontWeight = FontWeight.SemiBold)
            // Pads day and month to two digits; day 5 and month 3 give 05/03, then the year.
            Text(text = "%02d/%02d/%d".format(almanach.day, almanach.month, almanach.year), modifier = Modifier.padding(top = 4.dp))
            Text(text = almanach.text, modifier = Modifier.padding(top = 16.dp))
        }
    }
}
