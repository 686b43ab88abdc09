/*
 * Shows a fixed about page. A Scaffold holds a top app bar with a back button, and under it a
 * centred column of credit text that names the weather data source. AboutScreen hands its
 * controller to the private TopBar, which is the only place that navigates.
 */
package com.ixsadex.villes.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.NavHostController

@Composable
fun AboutScreen(controller: NavHostController) {
    // The transparent container lets whatever is behind the Scaffold show; padding comes before
    // fillMaxSize so the centred column sits below the top bar, and the extra 20 dp margin stays
    // inside that area.
    Scaffold(
        topBar = { TopBar(controller) },
        containerColor = Color.Transparent,
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .padding(20.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(text = "Alex Martin - 2023")
            Spacer(modifier = Modifier.height(16.dp))
            // The source sentence and the service name are separate Text calls so that only the
            // name is bold. Both are centred so that wrapped lines stay centred.
            Text(
                text = "Les données météos sont issus de l'API",
                textAlign = TextAlign.Center,
            )
            Text(
                text = "\"open-meteo.com\"",
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * The opt-in is needed because TopAppBar is marked experimental in Material 3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TopBar(controller: NavController?) {
    TopAppBar(
        title = { Text(text = "A propos") },
        navigationIcon = {
            IconButton(onClick = { controller?.popBackStack() },) {
                Icon(imageVector = Icons.Default.ArrowBack, contentDescription = "")
            }
        },
    )
}
