/*
 * Lists news from the shared ForecastViewModel in a LazyColumn, asking the model to load them when
 * the screen enters composition and showing LoadingScreen while loading is true. NewsItemContent
 * builds each row with the main controller, so a tap can open the article route.
 */
package com.ixsadex.villes.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavHostController
import com.ixsadex.villes.data.model.NewsItem
import com.ixsadex.villes.ui.screens.forecast.ForecastViewModel

/**
 * The news list. controller is the main one, which holds news-detail/{slug}. As the bottom-bar tab
 * the app's top bar is above it; opened full-screen from the menu, back = true adds its own top bar.
 */
@Composable
fun NewsScreen(controller: NavHostController, model: ForecastViewModel, back: Boolean = false) {
    val newsState by model.newsState.collectAsState()
    // Keyed on Unit, so the load runs once each time the screen enters composition.
    LaunchedEffect(Unit) {
        model.loadNews()
    }
    val news = newsState.news
    val content = NewsItemContent(news, controller)
    // LazyColumn requires distinct keys, so two news items with the same id would make it throw.
    val key = ItemKeyLookup({ (it as NewsItem).id }, news)
    // No Scaffold: as a tab it sits inside MainScreen's, which already pads for the bars.
    Column {
        if (back) BackTopBar(controller, "Actualités")
        if (newsState.loading) LoadingScreen()
        else LazyColumn {
            items(
                count = news.size,
                key = { key(it)!! },
                contentType = ItemContentTypeLookup(NullContentType, news),
            ) { index ->
                with(content) { invoke(index) }
            }
        }
    }
}
