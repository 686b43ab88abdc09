/*
 * Shows one map image, loaded by Coil from the URL passed in, under a top bar titled Carte whose
 * back arrow pops the navigation stack. The request crossfades the image in, and ContentScale.Fit
 * scales it to fit inside the area below the bar without cropping, keeping its aspect ratio.
 */
package com.ixsadex.villes.ui.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import coil.request.ImageRequest

/**
 * One bulletin map (route `detailMap/{url}`), shown whole over the screen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MapDetailScreen(controller: NavHostController, url: String) {
    // The padding given to the content lambda is the space the top bar takes; applying it to the
    // image keeps the map from being drawn under the bar.
    Scaffold(topBar = {
        TopAppBar(title = { Text(text = "Carte") }, navigationIcon = {
            IconButton(onClick = { controller.popBackStack() }) {
                Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "")
            }
        })
    }) { padding ->
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(url)
                .crossfade(true)
                .build(),
            contentDescription = "",
            modifier = Modifier.padding(padding).fillMaxSize(),
            contentScale = ContentScale.Fit,
        )
    }
}
