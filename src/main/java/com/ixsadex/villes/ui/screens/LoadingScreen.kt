/*
 * Full-screen loading state, the same spinner as Loading.
 */
package com.ixsadex.villes.ui.screens

import androidx.compose.runtime.Composable
import com.ixsadex.villes.ui.components.Loading

@Composable
fun LoadingScreen() {
    Loading()
}
