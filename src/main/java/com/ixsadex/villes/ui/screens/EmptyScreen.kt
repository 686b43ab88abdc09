/*
 * Shows a centered welcome screen with a 90 dp icon, three lines of welcome text and two
 * full-width buttons that start a city search. Both buttons open the drawer through the openDrawer
 * callback. The GPS button also asks the hosting MainActivity for the device location and hands
 * the result to the view model's search.
 */
package com.ixsadex.villes.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import com.ixsadex.villes.MainActivity
import com.ixsadex.villes.R
import com.ixsadex.villes.ui.screens.forecast.ForecastViewModel

@Composable
fun EmptyScreen(navController: NavHostController, model: ForecastViewModel, openDrawer: () -> Unit) {

    // Read here during composition, because composition locals cannot be read inside the onClick
    // lambdas; only the GPS button uses it.
    val context = LocalContext.current

    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.padding(bottom = 32.dp), // Offset for center
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(R.drawable.ic_empty),
                contentDescription = "",
                modifier = Modifier.size(90.dp),
                contentScale = ContentScale.Crop
            )

            // Adds to the 24 dp spacedBy gaps on both of its sides, so the icon and the first text
            // sit 24 + 16 + 24 = 64 dp apart; the same happens before the buttons.
            Spacer(Modifier.height(16.dp))

            Text("Météo Villes vous souhaite la bienvenue !")

            Text("Merci d'avoir téléchargé l'application météo de référence auprès du grand public et des professionnels.")

            Text("Nos prévisions, articles, bulletins et cartes sont réactualisées avec soin en permanence par des professionnels et passionnés.")

            Spacer(Modifier.height(16.dp))

            // Only opens the drawer; no search starts from this button.
            Button(onClick = {
                openDrawer()
            }, modifier = Modifier.fillMaxWidth()) {
                Text("📍 Rechercher une ville manuellement", fontSize = 14.sp)
            }

            // The cast needs the screen to be hosted by MainActivity, or the click throws
            // ClassCastException; the search runs only when requestLocation calls the lambda with
            // a location.
            Button(onClick = {
                openDrawer()
                (context as MainActivity).requestLocation() { location -> model.search(location) }
            }, modifier = Modifier.fillMaxWidth()) {
                Text("🛰️ Rechercher la ville du GPS", fontSize = 14.sp)
            }
        }
    }
}
