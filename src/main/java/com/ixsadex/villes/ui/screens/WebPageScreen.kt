/*
 * Opens a page of the site inside an Accompanist WebView, under a back top bar with the page's
 * title. SITE_PAGES gives, for each route key, the title and full address of a page built on the
 * SITE base.
 */
package com.ixsadex.villes.ui.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavHostController
import com.google.accompanist.web.WebView
import com.google.accompanist.web.rememberWebViewState

// The site, as in BulletinScreen.
private const val SITE = "https://www.weather-site.example"

/**
 * The site's pages opened from the menu: route to its title and its address on the site.
 */
val SITE_PAGES = mapOf(
    "season" to ("Tendance saisonnière" to "$SITE/tendance-saisonniere"),
    "chronicles" to ("Chroniques" to "$SITE/chroniques"),
    "legal" to ("Mentions légales" to "$SITE/mentions-legales"),
    "conditions" to ("Conditions" to "$SITE/conditions"),
    "contact" to ("Contact" to "$SITE/contact"),
)

/**
 * One page of the site in a web view, under a top bar with its title and a back button.
 */
@Composable
fun WebPageScreen(controller: NavHostController, title: String, url: String) {
    // Remembered so the page and its loading state survive recomposition instead of restarting.
    val state = rememberWebViewState(url = url)
    // JavaScript is switched on in onCreated, when the WebView is built, since an Android WebView
    // leaves it off by default.
    Scaffold(
        topBar = { BackTopBar(controller, title) },
        containerColor = Color.Transparent
    ) { padding ->
        WebView(
            state = state,
            onCreated = { it.settings.javaScriptEnabled = true },
            modifier = Modifier
                .padding(padding)
                .fillMaxSize(),
        )
    }
}
