package com.ixsadex.villes.ui.components.navigation

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ManageSearch
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.ViewDay
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A collection of **vector icon composables** used in the app's top bar.
 *
 * These are packaged as Compose lambdas so they can be passed directly
 * to composables expecting `@Composable () -> Unit`.
 */
object TopBarComposables {

    /**
     * Share icon.
     */
    val shareIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Share,
            contentDescription = "Partage",
            modifier = Modifier.size(24.dp)
        )
    }

    /**
     * "15 jours" icon.
     */
    val viewDayIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ViewDay,
            contentDescription = "15 jours",
            modifier = Modifier.size(24.dp)
        )
    }

    /**
     * Search icon.
     *
     * - This is slightly larger (30.dp) than the other icons.
     */
    val manageSearchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ManageSearch,
            contentDescription = "Recherche",
            modifier = Modifier.size(30.dp)
        )
    }
}
