/*
 * Stores three stateless composable lambdas as single instances: a fixed title text, a back-arrow
 * icon and a loading placeholder. The first two take no receiver, so they fit plain composable
 * slots, while the third can only run inside an AnimatedVisibilityScope.
 */
package com.ixsadex.villes.ui.screens.forecast

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ixsadex.villes.ui.components.Loading

object ComposableSingletonsForecastTabScreenKt {
    internal val previsionsTitle: @Composable () -> Unit =
        {
            Text(text = "Prévisions")
        }

    internal val backIcon: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.Default.ArrowBack,
                contentDescription = "Back",
            )
        }

    internal val loadingContent: @Composable AnimatedVisibilityScope.() -> Unit =
        {
            Loading()
        }
}
