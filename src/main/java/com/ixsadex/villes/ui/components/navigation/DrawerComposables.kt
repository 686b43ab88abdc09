package com.ixsadex.villes.ui.components.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * A collection of reusable Jetpack Compose components used as icons and text elements
 * within the navigation drawer.
 */
object DrawerComposables {

    /**
     * Displays the text label "Rechercher" (Search).
     */
    val rechercherText: @Composable () -> Unit = {
        Text(text = "Rechercher")
    }

    /**
     * Displays a magnifying glass icon used to indicate a search action.
     *
     * The icon is dark grey and includes a content description for accessibility.
     */
    val searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = "search",
            tint = Color.DarkGray
        )
    }

    /**
     * Displays a location icon (geolocation).
     *
     * Uses the theme's onBackground color for tint and includes an accessibility description.
     */
    val geolocaliserIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.MyLocation,
            contentDescription = "Géolocaliser",
            tint = MaterialTheme.colorScheme.onBackground
        )
    }

    /**
     * Displays a "clear" or "erase" icon.
     *
     * Like the geolocate icon, it uses the theme's onBackground color.
     */
    val effacerIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Clear,
            contentDescription = "Effacer",
            tint = MaterialTheme.colorScheme.onBackground
        )
    }
}
