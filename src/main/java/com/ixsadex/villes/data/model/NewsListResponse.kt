/*
 * Wraps a decoded JSON response whose data key holds the news list.
 */
package com.ixsadex.villes.data.model

import kotlinx.serialization.Serializable

@Serializable
data class NewsListResponse(
    val data: List<NewsItem>
)
