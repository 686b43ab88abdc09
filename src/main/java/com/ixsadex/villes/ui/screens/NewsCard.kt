/*
 * Renders one news item as a full-width tappable card: a cropped picture across the top, then the
 * title in semi-bold and the summary beneath. NewsPicture is also used by the article screen,
 * which passes a taller height.
 */
package com.ixsadex.villes.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.ixsadex.villes.data.model.NewsItem

@Composable
fun NewsCard(item: NewsItem, onClick: () -> Unit) {
    // The whole card is the click target; the caller's onClick decides what a tap opens.
    Card(
        onClick = { onClick() },
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp)
    ) {
        NewsPicture(item.thumbnail, item.title, 180.dp)
        Column(modifier = Modifier.padding(16.dp)) {
            Text(text = item.title, fontWeight = FontWeight.SemiBold)
            Text(text = item.chapo, modifier = Modifier.padding(top = 8.dp))
        }
    }
}

/** An article's picture across the width, [height] high, titled for accessibility. */
@Composable
fun NewsPicture(url: String?, title: String, height: Dp) {
    // ContentScale.Crop fills both the full width and the fixed height, cutting off whatever
    // overflows; the fixed height keeps the slot the same size while the image loads or when the
    // URL is null.
    AsyncImage(
        model = ImageRequest.Builder(LocalContext.current)
            .data(url)
            .crossfade(true)
            .build(),
        contentDescription = title,
        modifier = Modifier
            .fillMaxWidth()
            .height(height),
        contentScale = ContentScale.Crop,
    )
}
