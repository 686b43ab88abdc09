/*
 * Shows one article through the shared ForecastViewModel: it asks the model to load the article
 * for the slug, then reads the result from the model's news state. While loadingNewsDetail is true
 * it shows LoadingScreen; afterwards, if newsDetail is set, it stacks picture, title, date and
 * optional summary in a scrolling column, with the HTML body rendered below in an embedded
 * WebView. If loading ends with no article, the content area stays empty.
 */
package com.ixsadex.villes.ui.screens

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavHostController
import com.ixsadex.villes.ui.screens.forecast.ForecastViewModel

/**
 * One article (route news-detail/{slug}): picture, title, date, summary, then its HTML content.
 */
@Composable
fun NewsDetailScreen(controller: NavHostController, model: ForecastViewModel, slug: String) {
    val newsState by model.newsState.collectAsState()
    // Keyed on slug, so the load runs on entry and again only when the slug changes, not on each
    // recomposition.
    LaunchedEffect(slug) {
        model.loadNewsDetail(slug)
    }
    val news = newsState.newsDetail
    Scaffold(
        topBar = { BackTopBar(controller, "Actualités") },
        containerColor = Color.Transparent
    ) { padding ->
        if (newsState.loadingNewsDetail) LoadingScreen()
        else if (news != null) Column(
            modifier = Modifier
                .padding(padding)
                .verticalScroll(rememberScrollState())
        ) {
            NewsPicture(news.thumbnail, news.title, 220.dp)
            Column(modifier = Modifier.padding(16.dp)) {
                Text(text = news.title, fontWeight = FontWeight.SemiBold)
                Text(text = news.createdAt, modifier = Modifier.padding(top = 4.dp))
                news.chapo?.let { Text(text = it, modifier = Modifier.padding(top = 8.dp)) }
            }
            // The content is HTML; relative links and images resolve against the article's page.
            AndroidView(
                factory = { context ->
                    WebView(context).apply {
                        // A plain WebViewClient makes links open inside this WebView rather than
                        // in another app.
                        webViewClient = WebViewClient()
                        // A null content loads an empty page; this runs once, when the factory
                        // first creates the view.
                        loadDataWithBaseURL(news.url, news.content ?: "", "text/html", "UTF-8", null)
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
