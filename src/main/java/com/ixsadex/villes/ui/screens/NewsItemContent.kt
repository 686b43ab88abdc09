/*
 * Renders each lazy-list index as a NewsCard for that news entry, whose callback opens the entry's
 * detail route.
 */
package com.ixsadex.villes.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.ixsadex.villes.data.model.NewsItem

class NewsItemContent(
    private val items: List<NewsItem>,
    private val navController: NavController
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val item = items[index]
        // The route embeds the item's slug; slug "abc" gives "news-detail/abc".
        NewsCard(
            item,
            { navController.navigate("news-detail/${item.slug}") }
        )
    }
}
