/*
 * Holds one fixed composable lambda, the French download label used as the locked-app button
 * content.
 */
package com.ixsadex.villes.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsAppLockedBlocKt {
    internal val downloadButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "Télécharger Météo Villes")
    }
}
