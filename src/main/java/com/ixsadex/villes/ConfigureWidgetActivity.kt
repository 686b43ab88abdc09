package com.ixsadex.villes

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Held as lambdas so each screen reuses one instance.
 */
private val configureWidgetTitle = @Composable {
    Text("Configuration du widget")
}

private val closeIcon = @Composable {
    Icon(Icons.Default.Close, "Fermer")
}

/**
 * LazyItemScope receiver lets this be passed straight as lazy list item content.
 */
private val recentCitiesHeader : @Composable LazyItemScope.() -> Unit= {
    Text("Choisissez parmi vos villes expertisées récentes:")
}
