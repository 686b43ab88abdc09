/*
 * Draws a bottom-centred button over the caller's content that opens a store page by an explicit
 * package id, instead of relying on openGooglePlayListing's default of the running package. The
 * box fills the screen only to place the button, and the label is a shared composable.
 */
package com.ixsadex.villes.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/**
 * Callers compose it after their full-screen content, so it is drawn over it: the button sits at
 * the bottom centre.
 */
@Composable
fun AppRestrictedBloc() {
    val context = LocalContext.current
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
        Button(onClick = { context.openGooglePlayListing("com.ixsadex.villes") }, modifier = Modifier.padding(16.dp), content = ComposableSingletonsAppRestrictedBlocKt.downloadButtonText)
    }
}
