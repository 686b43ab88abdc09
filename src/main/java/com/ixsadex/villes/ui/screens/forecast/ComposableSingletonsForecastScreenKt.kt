/*
 * Keeps one shared lambda showing Loading, typed with an AnimatedVisibilityScope receiver so it
 * fits animated visibility content.
 */
package com.ixsadex.villes.ui.screens.forecast

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import com.ixsadex.villes.ui.components.Loading

object ComposableSingletonsForecastScreenKt {
    internal val loadingContent: @Composable AnimatedVisibilityScope.() -> Unit =
        {
            Loading()
        }
}
