/*
 * Holds two fixed composable lambdas showing French labels; the first runs inside a button's row,
 * the second takes no receiver.
 */
package com.ixsadex.villes.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsMeteoNavControllerKt {
    internal val noThanksButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "Non merci")
    }

    internal val expertiseAvailableText: @Composable () -> Unit = {
        Text(text = "Expertise disponible")
    }
}
