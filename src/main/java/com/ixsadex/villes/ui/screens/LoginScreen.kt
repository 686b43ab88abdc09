/*
 * Collects email and password in remembered local state and hands them to the view model's login,
 * which reports success through a callback. On success the screen pops itself. On failure it stays
 * with its fields filled and shows an error line. Its own private top bar carries the title and a
 * back arrow.
 */
package com.ixsadex.villes.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import com.ixsadex.villes.ui.screens.forecast.ForecastViewModel

/**
 * Logs in to the site's account; the menu's login card goes once its token is stored.
 */
@Composable
fun LoginScreen(controller: NavHostController, model: ForecastViewModel) {
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Starts false, so no error shows before the first attempt. Each result overwrites it, and
    // typing does not reset it.
    var refused by remember { mutableStateOf(false) }

    Scaffold(topBar = { TopBar(controller) }) {
        Column(
            modifier = Modifier.padding(it).padding(16.dp).fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            TextField(email, { email = it }, label = { Text("Email") }, modifier = Modifier.fillMaxWidth())
            TextField(password, { password = it }, label = { Text("Mot de passe") },
                visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth())
            if (refused) {
                Text("Email ou mot de passe incorrect", color = MaterialTheme.colorScheme.error)
            }
            // Fields are sent exactly as typed, with no trimming and no check for empty values.
            Button(onClick = {
                model.login(email, password) { success ->
                    refused = !success
                    // The screen is left only on success, which returns to the page that opened
                    // it.
                    if (success) controller.popBackStack()
                }
            }, modifier = Modifier.fillMaxWidth()) {
                Text("Se connecter")
            }
        }
    }
}

/**
 * TopAppBar is experimental in Material 3, hence the opt-in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TopBar(controller: NavController?) {
    TopAppBar(
        title = { Text(text = "Connexion") },
        navigationIcon = {
            IconButton(onClick = { controller?.popBackStack() },) {
                // Unlike BackTopBar, it uses the non-mirrored arrow with an empty content
                // description.
                Icon(imageVector = Icons.Default.ArrowBack, contentDescription = "")
            }
        },
    )
}
