/*
 * Holds one fixed composable lambda with the same French download label, typed for a button's row.
 */
package com.ixsadex.villes.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsAppRestrictedBlocKt {
    internal val downloadButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "Télécharger Météo Villes")
    }
}
