/*
 * Shows a tappable card titled "Vos photos" with the first photo of the currently selected city.
 * The city code comes from the composition-local global state, and a launched effect keyed on it
 * asks the forecast view model to refresh its photos. The view model's collected view state then
 * supplies the image URL that Coil loads. Tapping the outer card calls the caller's callback.
 */
package com.ixsadex.villes.ui.components.cards

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.ixsadex.villes.LocalGlobalState
import com.ixsadex.villes.ui.screens.forecast.ForecastViewModel
import com.ixsadex.villes.ui.screens.forecast.CARD_HEIGHT
import org.koin.androidx.compose.koinViewModel

@Composable
fun CardBlocPics(
    model: ForecastViewModel = koinViewModel(),
    onClick: () -> Unit
) {
    val state = LocalGlobalState.current
    val viewState by model.viewState.collectAsState()
    // A null city code becomes an empty string, so the effect key and the refreshPics argument are
    // never null.
    val currentCityCode = state.currentCityCode ?: ""
    val pics = viewState.pics
    // Reload the photos whenever the selected city changes
    LaunchedEffect(key1 = currentCityCode) {
        model.refreshPics(currentCityCode)
    }

    // The outer card has a fixed CARD_HEIGHT in dp, and its content is laid out as a column: the
    // title comes first, then the inner card fills the height that is left.
    Card(
        onClick = { onClick() },
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .height(CARD_HEIGHT.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.tertiaryContainer
        )
    ) {
        Text(
            text = "Vos photos",
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 6.dp),
            color = MaterialTheme.colorScheme.onBackground,
            textAlign = TextAlign.Center,
            fontWeight = FontWeight.SemiBold,
        )
        Card(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 8.dp, vertical = 8.dp)
        ) {
            val context = LocalContext.current

            // The chain yields null when pics or its photo list is null or the list is empty;
            // otherwise only the first photo's url is requested.
            val imageRequest = ImageRequest.Builder(context)
                .data(pics?.photo?.firstOrNull()?.url)
                .crossfade(true)
                .build()
            // Crop scales the photo to cover the whole inner card, keeping its aspect ratio and
            // cutting off any overflow.
            AsyncImage(
                model = imageRequest,
                contentDescription = "",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
    }
}
