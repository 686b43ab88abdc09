/*
 * Shows a grid of photos for the current city, loaded through the forecast view model. The city
 * code comes from the global state, and each new code asks the view model to refresh the pictures.
 * The collected view state redraws the screen when they arrive. While loadingPics is true a
 * loading screen fades in; otherwise the grid fades in, and tapping a cell navigates to a detail
 * route keyed by its position. A private top bar pops the back stack.
 */
package com.ixsadex.villes.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.ixsadex.villes.LocalGlobalState
import com.ixsadex.villes.ui.screens.forecast.ForecastViewModel
import org.koin.androidx.compose.koinViewModel

@Composable
fun PhotosScreen(controller: NavHostController, model: ForecastViewModel = koinViewModel()) {

    val state =
        LocalGlobalState.current
    val viewState = model.viewState.collectAsState()

    // A null city code becomes an empty string, so the effect below still has a key and
    // refreshPics is still called.
    val city = state.currentCityCode ?: ""
    // Keyed on the city code, the effect runs once on entry and again only when the code changes,
    // not on every recomposition; leaving the screen cancels a call still in progress.
    LaunchedEffect(city) {
        model.refreshPics(city)
    }

    val pics = viewState.value.pics
    // A null pics value falls back to an empty list, so the grid can render with no cells before
    // any result exists.
    val data = pics?.photo ?: emptyList()

        Scaffold(topBar = { TopBar(controller) }, containerColor = Color.Transparent
            ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {

            // The two conditions are opposites, so outside a fade only one of the loading screen
            // and the grid is visible.
            AnimatedVisibility(visible = viewState.value.loadingPics,
                enter = fadeIn(),
                exit = fadeOut(),
                content = {
                    LoadingScreen()
                })

            AnimatedVisibility(visible = !viewState.value.loadingPics,
                enter = fadeIn(),
                exit = fadeOut(),
                content = {
                    LazyVerticalGrid(
                        columns = GridCells.Adaptive(minSize = 128.dp)) {
                        itemsIndexed(data) { index, item ->
                            AsyncImage(
                                model = ImageRequest.Builder(LocalContext.current)
                                    .data(item.url)
                                    .crossfade(true)
                                    .build(),
                                contentDescription = "",
                                modifier = Modifier
                                    .height(128.dp)
                                    .clickable {
                                        // The route carries only the index, so tapping the third
                                        // cell navigates to "detailPics/2", the photo's position
                                        // in data at the time of the tap.
                                        controller.navigate("detailPics/${index}")
                                    },
                                contentScale = ContentScale.Crop,
                            )
                        }
                    }
                })
        }
    }
}

/**
 * The controller is nullable; with null, the back button does nothing.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TopBar(controller: NavController?) {
    TopAppBar(
        title = { Text(text = "Photos") }, navigationIcon = {
            IconButton(onClick = { controller?.popBackStack() }) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = ""
                )
            }
        })
}
