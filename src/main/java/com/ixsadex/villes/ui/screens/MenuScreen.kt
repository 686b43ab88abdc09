/*
 * Builds the menu screen as a vertically scrolling column of cards. It reads subscription status
 * and product details from the forecast view model's state, and follows the stored ZEN_TOKEN
 * preference to decide whether to show a login prompt. Most rows pass a route string to the
 * NavHostController, while the rating and sharing rows run a context action instead. ButtonEntry
 * draws every row below the login card.
 */
package com.ixsadex.villes.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.navigation.NavHostController
import com.ixsadex.villes.ui.components.cards.CardBlocZen
import com.ixsadex.villes.ui.components.openGooglePlayListing
import com.ixsadex.villes.ui.components.shareApp
import com.ixsadex.villes.ui.screens.forecast.ForecastViewModel
import com.ixsadex.villes.ui.screens.forecast.getDataStore

@Composable
fun MenuScreen(navController: NavHostController, model: ForecastViewModel) {
    val context = LocalContext.current
    val viewState = model.viewState.collectAsState().value
    // Keyed on productDetailsList, so a new list from the view model resets this state. Only its
    // first element is used below.
    var productDetails = remember(viewState.productDetailsList) { mutableStateOf(viewState.productDetailsList) }
    // Starts as null, so the login card appears until the first preferences emission arrives, even
    // when a token is already stored.
    var connectedToken = remember { mutableStateOf<String?>(null) }

    // Follow the stored token; the login card is only shown while none is saved
    LaunchedEffect(key1 = "") {
        // The constant key starts this collection once, and recomposition does not restart it.
        // collect keeps running until the composable leaves the composition. If the token is
        // removed, the value goes back to null and the login card shows again.
        context.getDataStore().data.collect { preferences ->
            connectedToken.value = preferences[stringPreferencesKey("ZEN_TOKEN")]
        }
    }

    Column(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // The offer card needs two things: no active subscription and a non-empty product list. If
        // the list is empty, firstOrNull gives null and nothing is drawn.
        if (!viewState.hasSub) {
            val details = productDetails.value.firstOrNull()
            details?.let {
                CardBlocZen(details)
            }
        }

        if (connectedToken.value == null) {
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The same card serves both cases. Without a subscription it asks about a
                    // subscription taken on the site. With one, it suggests logging in so the
                    // subscription can be used on other supports.
                    if(!viewState.hasSub){
                        Text(text = "Déjà abonné sur le site ?")
                    } else {
                        Text(
                            text = "Votre abonnement est maintenant actif sur cette application, connectez-vous pour en profiter sur les autres supports.",
                            modifier = Modifier.padding(16.dp))
                    }

                    TextButton(onClick = {
                        navController.navigate("login")
                    }) {
                        Text(text = "Je me connecte")
                    }
                }
            }
        }

        Text("Communauté")
        Card(
            modifier = Modifier.fillMaxWidth()
        ) {
            ButtonEntry("Vos photos", "photos", navController)
            ButtonEntry("Vos observations", "observations", navController)
        }

        Text("Nos pages")
        Card(
            modifier = Modifier.fillMaxWidth()
        ) {
            ButtonEntry("Tendance saisonnière", "season", navController)
            ButtonEntry("Almanach", "almanach", navController)
            ButtonEntry("Actualités", "news", navController)
            ButtonEntry("Chroniques", "chronicles", navController)
        }

        Text("Liens")
        Card(
            modifier = Modifier.fillMaxWidth()
        ) {
            ButtonEntry("Mentions légales", "legal", navController)
            ButtonEntry("Conditions", "conditions", navController)
            ButtonEntry("Conditions achats en ligne", "conditions", navController)
            ButtonEntry("Contact", "contact", navController)
            ButtonEntry("A propos", "about", navController)
        }
        Text("Application")
        Card(
            modifier = Modifier.fillMaxWidth()
        ) {
            ButtonEntry("Réglages", "settings", navController)
            // No route is given here, so the lambda is the only thing the click does.
            ButtonEntry("Noter l'application") { context.openGooglePlayListing() }
            ButtonEntry("Partager l'application") { context.shareApp() }
        }
    }
}

/**
 * On click, a non-null action runs and navigation is skipped. Otherwise, if route is non-null, it
 * is passed to the controller. If route or controller is null, the click does nothing. For
 * example, ButtonEntry("Contact", "contact", navController) has a null action, so it calls
 * navigate("contact").
 */
@Composable
private fun ButtonEntry(
    label: String,
    route: String? = null,
    controller: NavHostController? = null,
    action: (() -> Unit)? = null
){
    TextButton(
        onClick = {
            action?.let {
                it()
            } ?: run {
                route?.let {
                    controller?.navigate(it)
                }
            }
        },
        modifier = Modifier.fillMaxWidth()
    ) {
        // The label also fills the width and is aligned to the start, so every row's text lines up
        // on the left inside the full-width button.
        Text(
            label, modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Start
        )
    }
}
