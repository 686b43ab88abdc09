/*
 * Keeps two stateless composable lambdas as single shared instances on an object, so callers pass
 * the same lambda each time instead of building a new one. What they draw never depends on the
 * call site, so reuse is harmless.
 */
package com.ixsadex.villes.ui.screens.forecast

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object ComposableSingletonsForecastExpertViewKt {
    /**
     * Only valid as content inside a lazy list item, because of its LazyItemScope receiver; it
     * inserts an 8 dp wide empty space.
     */
    internal val leadingSpacer: @Composable LazyItemScope.() -> Unit =
        {
            Spacer(modifier = Modifier.width(8.dp))
        }

    /**
     * Called inside a column; the Box fills the space available to it, and the Add icon sits in
     * its centre.
     */
    internal val addIcon: @Composable ColumnScope.() -> Unit =
        {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Default.Add,
                    contentDescription = "",
                )
            }
        }
}
