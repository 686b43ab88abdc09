/*
 * Shared top bar for pages opened above the tabs. Back pops one entry from the given controller,
 * and a null controller makes the button do nothing. The arrow mirrors itself in right-to-left
 * layouts and has no content description.
 */
package com.ixsadex.villes.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

/**
 * The top bar of a page opened over the app (news, almanach, a photo, a site page): its title and
 * a back button.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun BackTopBar(controller: NavController?, title: String) {
    TopAppBar(
        title = { Text(text = title) },
        navigationIcon = {
            IconButton(onClick = { controller?.popBackStack() }) {
                Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
            }
        }
    )
}
