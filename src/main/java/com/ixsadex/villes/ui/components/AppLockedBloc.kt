/*
 * Declares a public composable that emits nothing, and a private column of two French paragraphs
 * about merging this app into another, followed by a download button.
 */
package com.ixsadex.villes.ui.components

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun AppLockedBloc() {
    // Emits nothing; AppLockedBlocContent is not displayed.
}

@Composable
private fun ColumnScope.AppLockedBlocContent(context: Context) {
    // Children are centered horizontally and spaced 8 dp apart, with 16 dp padding around the
    // whole column.
    Column(modifier = Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp),) {
        Text(text = "Suite à des restrictions de Google, et afin d'en simplifier la maintenance, votre application préférée va être prochainement fusionnée avec Météo Villes.")
        Text(text = "Afin de profiter d'un contenu plus récent et toujours mis à jour, merci de télécharger notre nouvelle application en cliquant sur le bouton suivant")
        // The click passes the package name to openGooglePlayListing on the given Context; the
        // button label is the shared download text lambda.
        Button(onClick = { context.openGooglePlayListing("com.ixsadex.villes") }, content = ComposableSingletonsAppLockedBlocKt.downloadButtonText)
    }
}
