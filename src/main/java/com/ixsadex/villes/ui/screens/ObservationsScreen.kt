/*
 * Shows a list of weather observations for the city code held in the shared global state, under a
 * top bar with a back arrow. The screen asks the forecast view model to refresh observations for
 * that city, then collects the view model's state. It shows a spinner or a scrolling list
 * depending on the loadingObs flag. Each observation becomes a card built only from the fields
 * that are present, so missing values add no empty labels.
 */
package com.ixsadex.villes.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.NavHostController

import com.ixsadex.villes.data.model.Observation
import com.ixsadex.villes.LocalGlobalState
import com.ixsadex.villes.ui.screens.forecast.ForecastViewModel
import com.ixsadex.villes.ui.screens.forecast.PictoBloc
import com.ixsadex.villes.ui.screens.forecast.dpToSp

import java.util.Locale

import org.koin.compose.viewmodel.koinViewModel

@Composable
fun ObservationsScreen(
    controller: NavHostController,
    model: ForecastViewModel = koinViewModel()
) {
    val localState = LocalGlobalState.current
    val viewState by model.viewState.collectAsState()
    // A null city code becomes an empty string, so both the effect key and the refresh argument
    // are never null.
    val city = localState.currentCityCode ?: ""
    // Keying the effect on the city code reruns the refresh only when the code changes, not on
    // every recomposition.
    LaunchedEffect(city) {
        model.refreshObservations(city)
    }
    // A missing observations container or list falls back to an empty list, so the LazyColumn then
    // draws no rows.
    val observations = viewState.observations?.observations ?: emptyList()
    Scaffold(
        topBar = { TopBar(controller) },
        containerColor = Color.Transparent
    ) { padding ->
        Box(
            modifier = Modifier.padding(padding).fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            /*
            ** Affichage de loader
             */
            AnimatedVisibility(
                visible = viewState.loadingObs,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                CircularProgressIndicator()
            }
            // This block uses the opposite condition to the spinner's, so once the fades settle
            // only one of the two is shown; during a fade both can overlap in the Box.
            AnimatedVisibility(
                visible = !viewState.loadingObs,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                LazyColumn {
                    items(observations) { observation ->
                        ObservationRow(observation = observation)
                    }
                }
            }
        }
    }
}

@Composable
fun ObservationRow(observation: Observation) {
    // For example, localisation "lyon" with departement "69" gives "lyon (69)". If both are null
    // the result is empty.
    val localiser = (observation.localisation ?: "") + if (observation.departement != null) " (${observation.departement})" else ""
    // The space after the date is added only when a date exists, so a row with only a pseudo reads
    // "par <pseudo>". With neither field, an empty Text is still laid out.
    val dateAuteur = (if (observation.date != null) "le ${observation.date} " else "") + if (observation.pseudo != null) "par ${observation.pseudo}" else ""
    val texte = observation.text.trim()
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = 16.dp,
                    vertical = 4.dp
                ),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The temperature arrives as text, and a null or non-numeric value is drawn as 0. The
            // picto URL is fixed, so every row shows the same icon.
            PictoBloc(pictoFile = "https://icons.example/svg/40.svg", temp = observation.temperature?.toIntOrNull() ?: 0)
            Column(modifier = Modifier.fillMaxWidth()) {
                // Capitalises only the first character using the default locale, so "lyon (69)"
                // becomes "Lyon (69)". The isNotEmpty guard avoids indexing an empty string.
                Text(
                    text = if (localiser.isNotEmpty()) localiser[0].uppercase(Locale.getDefault()) + localiser.substring(1) else localiser,
                    fontSize = 16.dp.dpToSp()
                )
                // The text is trimmed first, so whitespace-only text adds no line.
                if (texte.isNotEmpty())Text(
                    text = texte,
                    fontSize = 16.dp.dpToSp()
                )
                Column(modifier = Modifier.padding(top = 8.dp)) {
                    // The direction is appended in parentheses only when it is non-empty. For
                    // example, forcevent 20 with dirvent "N" gives "Vent: 20km/h(N)".
                    if (observation.forcevent != null) Text(text = "Vent: ${observation.forcevent}km/h" +
                            if ((observation.dirvent ?: "").isNotEmpty()) "(${observation.dirvent})" else "")
                    if (observation.pression != null) Text(text = "Pression: ${observation.pression}hPa")
                }
                Text(
                    text = dateAuteur,
                    modifier = Modifier.padding(top = 8.dp),
                    fontSize = 15.dp.dpToSp()
                )
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TopBar(controller: NavController?) {
    TopAppBar(
        title = { Text(text = "Observations") },
        navigationIcon = {
            IconButton(onClick = { controller?.popBackStack() }) {
                Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
            }
        }
    )
}
