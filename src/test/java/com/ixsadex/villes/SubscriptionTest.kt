/*
 * Drives the subscription and site-account logic through MainActivity's billing listener, the view
 * model and the app's DataStore, with no Play Store available. Tests write preferences with
 * store() and read snapshots with stored(). They then poll with waitFor until the stored flags,
 * WeatherApplication.adsEnabled and the view model's hasSub all agree. Tests that expect ads to
 * come back call thirdLaunch() first.
 */
package com.ixsadex.villes

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.ixsadex.villes.ui.screens.forecast.getDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * The subscription and the site account. The Play Store is not on these machines: the real billing
 * client answers that billing is unavailable. The stand-in server answers unpaid.
 */
class SubscriptionTest : ScreenTest() {
    private val weatherApp get() = rule.activity.application as WeatherApplication

    /**
     * Key names must match those the app reads. IS_SUB follows store purchases and IS_SUB_API the
     * site account's status, as the tests below show.
     */
    private val isSub = booleanPreferencesKey("IS_SUB")
    private val isSubApi = booleanPreferencesKey("IS_SUB_API")
    private val zenToken = stringPreferencesKey("ZEN_TOKEN")
    private val launchCount = intPreferencesKey("launch_count")

    /**
     * Both block on the DataStore. stored() returns one snapshot, so callers re-read it inside
     * waitFor loops rather than keep it.
     */
    private fun stored() = runBlocking { rule.activity.getDataStore().data.first() }
    private fun store(change: (MutablePreferences) -> Unit) = runBlocking { rule.activity.getDataStore().edit(change) }

    /** Play's answer to the app's billing listener: these purchases of the subscription (none: it has lapsed). */
    private fun purchases(vararg tokens: String) = rule.activity.onPurchasesUpdated(
        BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
        tokens.map { Purchase("""{"orderId":"GPA.0001","packageName":"com.ixsadex.villes","productId":"$SUBSCRIPTION_PRODUCT_ID","purchaseTime":1700000000000,"purchaseState":0,"purchaseToken":"$it","autoRenewing":true}""", "signature") }.toMutableList()
    )

    /** Ads are on from the third launch for those who do not subscribe. */
    private fun thirdLaunch() {
        // Ads start off. Raising the launch count to 3 afterwards is what lets the app turn them
        // on for a non-subscriber.
        rule.waitFor { !weatherApp.adsEnabled }
        store { it[launchCount] = 3 }
    }

    private fun login(email: String, password: String) {
        // Goes through the menu's login card, matching the form fields by their labels.
        rule.onNodeWithText("Menu").performClick()
        rule.onNodeWithText("Je me connecte").performClick()
        rule.onNodeWithText("Email").performTextInput(email)
        rule.onNodeWithText("Mot de passe").performTextInput(password)
        rule.onNodeWithText("Se connecter").performClick()
    }

    @Test
    fun theStoresProductIsOfferedAndItsPurchaseStarts() {
        // Play's answer to the app's product query (the library builds these from its JSON only)
        val product = ProductDetails::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }
            .newInstance("""{"productId":"$SUBSCRIPTION_PRODUCT_ID","type":"subs","title":"Zen","name":"Zen","description":"Sans publicité","subscriptionOfferDetails":[{"basePlanId":"monthly","offerIdToken":"offer-token","offerTags":[],"pricingPhases":[{"priceAmountMicros":1990000,"priceCurrencyCode":"EUR","formattedPrice":"1,99 €","billingPeriod":"P1M","recurrenceMode":1,"billingCycleCount":0}]}]}""")
        // Waits until the view model reports no subscription, so the offer card can show once
        // products arrive.
        rule.waitFor { !model.viewState.value.hasSub }
        // Hands the product straight to the view model, since no store can answer the app's query
        // here.
        model.updateProducts(listOf(product))
        rule.onNodeWithText("Menu").performClick()
        rule.onNodeWithText("Applications et sites sans publicité").assertIsDisplayed()
        // no Play Store here: the flow starts and the client answers that billing is unavailable
        rule.onNodeWithText("S'abonner (1.99€ par mois)").performClick()
        rule.waitForIdle()
        // The offer stays and IS_SUB stays unset because the purchase flow never completed.
        rule.onNodeWithText("Applications et sites sans publicité").assertIsDisplayed()
        assertNull(stored()[isSub])
    }

    @Test
    fun aPurchaseTakesAdsAndOfferAwayUntilItLapses() {
        thirdLaunch()
        rule.waitFor { weatherApp.adsEnabled }
        rule.onNodeWithText("Menu").performClick()
        // One purchase is enough: IS_SUB is stored, ads go off and hasSub turns true.
        purchases("purchase-token")
        rule.waitFor { stored()[isSub] == true && !weatherApp.adsEnabled && model.viewState.value.hasSub }
        // the offer card needs Play's product details, which only Play builds; hasSub hides it, and turns the login card's text
        rule.onNodeWithText("Déjà abonné sur le site ?").assertDoesNotExist()
        // An empty purchase list means the subscription has lapsed. IS_SUB is removed rather than
        // set false, ads return and the login card's text comes back.
        purchases()
        rule.waitFor { stored()[isSub] == null && weatherApp.adsEnabled && !model.viewState.value.hasSub }
        rule.onNodeWithText("Déjà abonné sur le site ?").assertIsDisplayed()
    }

    @Test
    fun unavailableBillingCountsAsUnpaid() {
        thirdLaunch()
        // A stored IS_SUB on its own keeps ads off until billing is checked again.
        store { it[isSub] = true }
        rule.waitFor { !weatherApp.adsEnabled }
        // the next start connects the billing client again, which finds no Play Store
        rule.activityRule.scenario.recreate()
        // The unavailable-billing answer removes IS_SUB, so ads come back.
        rule.waitFor { stored()[isSub] == null && weatherApp.adsEnabled }
    }

    @Test
    fun anAccountSubscriberGetsAdsBackOnceTheAccountSaysUnpaid() {
        thirdLaunch()
        // A stored IS_SUB_API on its own also keeps ads off.
        store { it[isSubApi] = true }
        rule.waitFor { !weatherApp.adsEnabled }
        // with the account's token the app asks the site for the account's status
        store { it[zenToken] = "demo-token" }
        // The server answers unpaid, so IS_SUB_API is written false rather than removed, and ads
        // return.
        rule.waitFor { stored()[isSubApi] == false && weatherApp.adsEnabled }
    }

    @Test
    fun aLoginStoresTheTokenAndTheLoginCardGoes() {
        // These credentials are accepted by the test server, which answers with the token checked
        // below.
        login("demo@example.org", "demo")
        // back on the menu, without its login card
        rule.waitFor { rule.shows("Communauté") && !rule.shows("Je me connecte") }
        assertEquals("demo-token", stored()[zenToken])
    }

    @Test
    fun aRefusedLoginSaysSoAndStoresNothing() {
        // With a refused password the error shows, the screen stays on the login page and no token
        // is stored.
        login("demo@example.org", "wrong")
        rule.waitFor { rule.shows("Email ou mot de passe incorrect") }
        rule.onNodeWithText("Connexion").assertIsDisplayed()
        assertNull(stored()[zenToken])
    }
}
