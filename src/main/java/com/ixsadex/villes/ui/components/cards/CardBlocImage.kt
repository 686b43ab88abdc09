/*
 * A tappable card with a centred title above an image that Coil loads from a string. The outer
 * card's height comes from CARD_HEIGHT. The title takes its natural height and the inner card
 * fills what remains with the image, which is cropped by default.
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.ixsadex.villes.ui.screens.forecast.CARD_HEIGHT

/**
 * Shows the image under the desc title in a card of fixed 260 dp height; a tap anywhere on it
 * calls navClick.
 */
@Composable
fun CardBlocImage(image: String, desc: String, scale: ContentScale = ContentScale.Crop, navClick: () -> Unit) {
    // The whole outer card is the click target, so a tap on the title or the image calls navClick.
    Card(
        onClick = { navClick() },
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .height(CARD_HEIGHT.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.tertiaryContainer
        )
    ) {
        // Drawn first, so it stays at the top and the inner card gets the remaining height.
        Text(
            text = desc,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 6.dp),
            color = MaterialTheme.colorScheme.onBackground,
            textAlign = TextAlign.Center,
            fontWeight = FontWeight.SemiBold,
        )
        // Fills what the title leaves, inset 8 dp on every side, giving the image its own rounded
        // frame.
        Card(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 8.dp, vertical = 8.dp)
        ) {
            // Rebuilt on every recomposition. crossfade fades the image in once it has loaded
            // instead of swapping it in abruptly.
            val imageRequest = ImageRequest.Builder(LocalContext.current)
                .data(image)
                .crossfade(true)
                .build()
            // desc doubles as the accessibility text. scale decides whether the image fills and
            // crops (Crop) or is fitted inside the card.
            AsyncImage(
                model = imageRequest,
                contentDescription = desc,
                modifier = Modifier.fillMaxSize(),
                contentScale = scale,
            )
        }
    }
}
