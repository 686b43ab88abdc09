/*
 * Shows a forecast bulletin for the current city: a tab row and swipeable pager of dated map
 * images, followed by the bulletin title and HTML body rendered in a WebView. BulletinScreen reads
 * the view model's state, asks it to refresh whenever the city code changes, and builds both the
 * pager and the HTML page from that state. The tab row and pager share one pager state, so each
 * one follows the other. Tapping a map image navigates to a detail route carrying the image URL.
 */
package com.ixsadex.villes.ui.screens

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.ixsadex.villes.LocalGlobalState
import com.ixsadex.villes.ui.components.AppRestrictedBloc
import com.ixsadex.villes.ui.screens.forecast.ForecastViewModel
import java.net.URLEncoder
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel

/**
 * Height in dp of every map cell in the pager.
 */
const val CELL_HEIGHT = 200

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun BulletinScreen(
    navController: NavHostController,
    model: ForecastViewModel = koinViewModel()
) {

    // Truncates each 0–1 colour channel after scaling to 0–255, and drops alpha; for example, red
    // 0.5 becomes 127.5 and then 127, giving "rgb(127, …)".
    fun Color.toCss(): String {
        val r = red * 255
        val g = green * 255
        val b = blue * 255
        return "rgb(${r.toInt()}, ${g.toInt()}, ${b.toInt()})"
    }

    val state by model.viewState.collectAsState()
    val context = LocalContext.current
    // The page count is a lambda, so it follows the current maps list and is 0 while the forecast
    // or its maps are null.
    val pagerState = rememberPagerState { state.forecast?.bulletin?.maps?.count() ?: 0 }
    val scope = rememberCoroutineScope()
    val globalState = LocalGlobalState.current
    // A missing city code becomes an empty string, which is still passed to the refresh.
    val cityCode = globalState.currentCityCode ?: ""
    // Keyed on the city code, so the refresh runs on first composition and again only when the
    // code changes.
    LaunchedEffect(key1 = cityCode) {
        model.refreshForecast(cityCode)
    }
    val backgroundColor = MaterialTheme.colorScheme.background.toCss()
    val textColor = MaterialTheme.colorScheme.onBackground.toCss()
    // HTML page for the bulletin, styled with the current theme colours
    val document = "<body style=\"padding: 1rem; background-color: $backgroundColor; color: $textColor\" >" +
            "   <style type=\"text/css\">" +
            "       img {" +
            "           width: 100% !important;" +
            "           height: auto !important;" +
            "       }" +
            "   </style>" +
            "   <h3>" +
            (state.forecast?.bulletin?.title ?: "") +
            "   </h3>" +
            (state.forecast?.bulletin?.textHtml ?: "") +
            "</body>"


    // While loading, only this text appears, but AppRestrictedBloc below is still composed in both
    // branches.
    if (state.loading) Text("loading")
    else {
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
        ) {
            val maps = state.forecast?.bulletin?.maps
            if (maps != null) {
                // The tab selection is read from the pager's current page, so swiping the pager
                // also moves the highlighted tab.
                ScrollableTabRow(
                    selectedTabIndex = pagerState.currentPage,
                    containerColor = Color.Transparent
                ) {
                    maps.forEachIndexed { index, element ->
                        Tab(
                            selected = pagerState.currentPage == index,
                            onClick = {
                                scope.launch {
                                    // scrollToPage jumps straight to the page without animating,
                                    // and it must run in a coroutine because it suspends.
                                    pagerState.scrollToPage(index)
                                }
                            },
                            text = {
                                Text(text = element.dateDayLabel)
                            })
                    }
                }
                HorizontalPager(state = pagerState) {
                    // getOrNull guards against a page index beyond the list, for example when the
                    // maps list has shrunk but the pager still holds an older page.
                    val map = maps.getOrNull(it)
                    if (map != null) {

                        Column(modifier = Modifier.padding(8.dp)) {
                            Text(
                                map.dateFull.uppercase(),
                                Modifier
                                    .fillMaxWidth()
                                    .padding(8.dp),
                                fontWeight = FontWeight.Medium,
                                textAlign = TextAlign.Center
                            )
                            Row {
                                // Each image takes weight 1f, so the two split the row width
                                // equally, and both are CELL_HEIGHT dp tall.
                                Image(navController, Modifier.weight(1f).height(CELL_HEIGHT.dp), map.france)
                                Image(navController, Modifier.weight(1f).height(CELL_HEIGHT.dp), map.temp)
                            }
                            Image(navController, Modifier.fillMaxWidth().height(CELL_HEIGHT.dp), map.europe)
                        }

                    }
                }
            }

            Card(modifier = Modifier.padding(horizontal = 16.dp)) {
                // The factory runs once, when the view is created, and there is no update lambda,
                // so the WebView shows the document built at that time.
                AndroidView(
                    factory = {
                        WebView(context).apply {
                            settings.setDefaultTextEncodingName("utf-8")
                            // Setting a plain WebViewClient keeps link navigation inside this
                            // WebView instead of handing it to an external browser.
                            webViewClient = WebViewClient()
                            // The base URL lets relative links and image paths in the bulletin
                            // HTML resolve against it.
                            loadDataWithBaseURL(
                                "https://www.weather-site.example",
                                document, "text/html",
                                "UTF-8", null
                            )
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                )
            }

        }
    }

    AppRestrictedBloc()
}

@Composable
private fun Image(controller: NavHostController, modifier: Modifier = Modifier, url: String) {
    Card(onClick = { controller.navigate("detailMap/${URLEncoder.encode(url)}") }, modifier = modifier
        .padding(horizontal = 8.dp, vertical = 8.dp)) {
        val context = LocalContext.current
        val request = ImageRequest.Builder(context)
            .data(url)
            .crossfade(true)
            .build()
        // With Crop, the image fills the cell at its own aspect ratio, and whatever overflows the
        // cell is cut off.
        AsyncImage(
            request,
            contentDescription = "",
            modifier = Modifier
                .fillMaxSize(),
            contentScale = ContentScale.Crop
        )
    }
}
