/*
 * Context helpers that open the store page or test programme page, or share the store link. All of
 * them use implicit intents started from the given context.
 */
package com.ixsadex.villes.ui.components

import android.content.Context
import android.content.Intent
import android.net.Uri

fun Context.openGooglePlayListing(packageName: String = this.packageName) {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
}

fun Context.shareApp() {
    val intent = Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=$packageName")
    // The chooser title is null, so the system's default prompt is shown.
    startActivity(Intent.createChooser(intent, null))
}

fun joinBeta(context: Context) {
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/apps/testing/${context.packageName}")))
}
