package com.ixsadex.villes.ui.screens.forecast

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import com.android.billingclient.api.Purchase
import com.ixsadex.villes.data.API
import kotlin.Lazy

internal class PurchaseTokenPoster(
    private val purchaseToken: Purchase?,
    private val apiDelegate: Lazy<API>
) {
    suspend operator fun invoke(it: Preferences) {
        val zenToken = it[stringPreferencesKey("ZEN_TOKEN")]
        // Posts nothing unless both a stored token and a purchase exist. The API is resolved only
        // in that case.
        if (zenToken != null && purchaseToken != null) {
            apiDelegate.value.postPurchase(zenToken, purchaseToken)
        }
    }
}
