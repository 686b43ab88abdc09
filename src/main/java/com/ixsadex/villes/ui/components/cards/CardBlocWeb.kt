/*
 * Shows a clickable card with an embedded web page: a compact card titled "Pluies dans l'heure",
 * or a taller one titled "Suivi des pluies" when rains is set. CardBlocWeb picks the height,
 * colours and title, then passes url, rains and onClick to Web. Web loads url plus "#" and the
 * current city code each time the lifecycle reaches ON_START, and turns short taps on the page
 * into onClick.
 */
package com.ixsadex.villes.ui.components.cards

import android.view.MotionEvent
import android.webkit.WebView
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.google.accompanist.web.AccompanistWebViewClient
import com.google.accompanist.web.WebView
import com.google.accompanist.web.rememberWebViewState
import com.ixsadex.villes.LocalGlobalState
import com.ixsadex.villes.ui.screens.forecast.CARD_HEIGHT

@Composable
fun CardBlocWeb(url: String, rains: Boolean = false, plain: Boolean = false, onClick: () -> Unit) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp, 4.dp)
            .height(if (rains) CARD_HEIGHT.dp else 130.dp),
        colors = CardDefaults.cardColors(containerColor = if(!plain) MaterialTheme.colorScheme.tertiaryContainer else Color.White),
        onClick = onClick
    ) {
        if (rains) {
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp),
                text = "Suivi des pluies",
                textAlign = TextAlign.Center,
                color = MaterialTheme.colorScheme.onBackground,
                fontWeight = FontWeight.SemiBold
            )
            // The inner card insets the page by 8 dp inside the outer card, below the title.
            Card(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(8.dp, 8.dp)){
                Web(url, rains, onClick)
            }
        } else {
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp),
                text = "Pluies dans l'heure",
                textAlign = TextAlign.Center,
                color = if(!plain) Color.Unspecified else Color.Black,
                fontWeight = FontWeight.SemiBold
            )
            Web(url, rains, onClick)
        }
    }
}

@Composable
private fun Web(url: String, rains: Boolean, onClick: () -> Unit) {
    val lifecycleOwner = LocalLifecycleOwner.current
    //Mémorise l'url suivie du code de la ville courante à chaque démarrage
    var currentUrl by remember {
        mutableStateOf(url)
    }
    var previousUrl by remember {
        mutableStateOf(url)
    }
    val globalState = LocalGlobalState.current
    val height = if (rains) CARD_HEIGHT else 130
    // Keyed only on lifecycleOwner, so the observer keeps the url and globalState seen when the
    // effect started. When it is added to an already started lifecycle, it is sent ON_START at
    // once, so the city code applies on first display. onDispose removes it again.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START) {
                // Appending "#" plus the city code changes the address without changing the path,
                // so rememberWebViewState below reloads the page for the new city.
                currentUrl = url + "#" + globalState.currentCityCode
                previousUrl = url + "#" + globalState.currentCityCode
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
    val state = rememberWebViewState(url = currentUrl)
    //Passe les clics plus haut dans le noeud
    var lastPress: Long = -1
    val modifier = Modifier.pointerInteropFilter {
        when (it.action) {
            MotionEvent.ACTION_DOWN -> lastPress = System.currentTimeMillis()
            MotionEvent.ACTION_UP -> {
                // A down at 1000 ms and an up at 1080 ms gives 80 < 100, so onClick runs. An up at
                // 1250 ms gives 250 and is ignored. With no down seen, lastPress stays -1, so the
                // gap is huge and the up is ignored.
                if ((System.currentTimeMillis()-lastPress)<100) {//Inutile d'ouvrir si c'est pas un clic
                    onClick()
                }
                lastPress = -1
            }
        }
        // Returning true claims each event for this filter, so it also receives the up of the
        // gesture.
        true
    }
    //Fixe la hauteur du body de la page pour le suivi des pluies
    val client = remember {
        object : AccompanistWebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
              // After every page load in rains mode, a style element is injected that fixes the
              // body height to the card height minus 20 px.
              if (rains) {
                  view.loadUrl(
                      """javascript:(function() { 
                                var node = document.createElement('style');
                                node.type = 'text/css';
                                node.innerHTML = 'body {
                                    height: ${height-20}px;
                                }';
                                document.head.appendChild(node);
                            })()""".trimIndent()
                  )
              }
                // Calling super lets Accompanist keep tracking the loading state.
                super.onPageFinished(view, url)
            }
        }
    }
    //Ajuste le contenu pour être visible en entier
    val init = fun(web: WebView) {
        web.apply {
            settings.javaScriptEnabled = true
            settings.javaScriptCanOpenWindowsAutomatically = true
            settings.allowFileAccessFromFileURLs = false
            settings.allowUniversalAccessFromFileURLs = false
            settings.allowContentAccess = true
            settings.domStorageEnabled = true
            settings.builtInZoomControls = true
            settings.setSupportZoom(true)
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
            settings.builtInZoomControls = true
            settings.displayZoomControls = false
        }
    }

    // The pointer filter passes here as the WebView's modifier, so taps on the page reach onClick.
    WebView(
        state = state,
        client = client,
        onCreated = init,
        modifier = modifier,
    )
}
