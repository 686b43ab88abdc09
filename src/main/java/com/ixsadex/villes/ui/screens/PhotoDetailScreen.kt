/*
 * Shows one photo full-size from the photo list already held in the shared ForecastViewModel's
 * view state; it starts no load of its own. The photo is picked by position, and Coil fits the
 * whole image below a back top bar titled Photos.
 */
package com.ixsadex.villes.ui.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.ixsadex.villes.ui.screens.forecast.ForecastViewModel

/**
 * One photo in full (route detailPics/{index}); index is its position in the list PhotosScreen shows.
 */
@Composable
fun PhotoDetailScreen(controller: NavHostController, model: ForecastViewModel, index: Int) {
    val viewState by model.viewState.collectAsState()
    // getOrNull turns a missing list or an out-of-range index into null instead of throwing; for
    // example index 5 with three photos gives null, and Coil then has no URL to draw.
    val photo = viewState.pics?.photo?.getOrNull(index)
    Scaffold(
        topBar = { BackTopBar(controller, "Photos") },
        containerColor = Color.Transparent
    ) { padding ->
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(photo?.url)
                .crossfade(true)
                .build(),
            contentDescription = "",
            modifier = Modifier
                .padding(padding)
                .fillMaxSize(),
            contentScale = ContentScale.Fit,
        )
    }
}
