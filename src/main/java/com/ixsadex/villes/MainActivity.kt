/*
 * Hosts the app's Compose UI and its Play Billing connection. onCreate collects the "theme"
 * preference to pick light or dark, records that choice in the shared globalState and provides
 * globalState to the tree through LocalGlobalState. It then builds the billing client. Only after
 * setup succeeds does it query the "zen" subscription's details and the user's current purchases.
 * Each result reaches ForecastViewModel as products, as purchases to refresh or as onNoPurchase.
 * Screens can also call launchBillingFlow, and requestLocation, which bridges the permission
 * dialog to a callback.
 */
package com.ixsadex.villes

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import androidx.datastore.preferences.core.stringPreferencesKey
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.ixsadex.villes.ui.MeteoNavController
import com.ixsadex.villes.ui.screens.forecast.ForecastViewModel
import com.ixsadex.villes.ui.screens.forecast.getDataStore
import com.ixsadex.villes.ui.theme.MeteoTheme
import kotlinx.coroutines.flow.map
import org.koin.androidx.viewmodel.ext.android.viewModel

val LocalGlobalState = compositionLocalOf { GlobalState() }
/**
 * Compose snapshot state, so any composable that reads it, such as the provider in MainActivity,
 * recomposes when it is replaced.
 */
var globalState by mutableStateOf(GlobalState())

// The property's own setter already has the JVM name setGlobalState.
@JvmName("replaceGlobalState")
fun setGlobalState(newState: GlobalState) {
    // Replaces the whole object; callers keep the other fields by passing a copy, as MainActivity
    // does for the theme.
    globalState = newState
}

/**
 * The Play product of the subscription offered by CardBlocZen.
 */
const val SUBSCRIPTION_PRODUCT_ID = "zen"

class MainActivity : ComponentActivity(), PurchasesUpdatedListener {

    private val model: ForecastViewModel by viewModel()

    private lateinit var billingClient: BillingClient

    /**
     * Holds the caller's callback only while the permission dialog is open, and is cleared after
     * one call so it fires once.
     */
    private var locationCallback: ((Location?) -> Unit)? = null

    /**
     * Either permission is enough, so approving only coarse location still yields a location.
     */
    private val locationPermission = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
        locationCallback?.invoke(if (granted.values.any { it }) lastKnownLocation() else null)
        locationCallback = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val themeFlow = getDataStore().data.map { it[stringPreferencesKey("theme")] ?: "system" }
        setContent {
            val theme by themeFlow.collectAsState("system")
            // "system" follows the device setting; the choice is made app-wide through GlobalState.
            val darkTheme = theme == "dark" || theme == "system" && isSystemInDarkTheme()
            // Runs only when darkTheme changes and copies globalState, so the city fields are
            // kept.
            LaunchedEffect(darkTheme) { setGlobalState(globalState.copy(useDarkTheme = darkTheme)) }
            CompositionLocalProvider(LocalGlobalState provides globalState) {
                MeteoTheme(darkTheme = darkTheme) {
                    MeteoNavController(model)
                }
            }
        }
        billingClient = BillingClient.newBuilder(this)
            .setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Product and purchase queries need a connected client, so they start only here; a
                // failed setup is reported as no purchase.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    queryProducts()
                    queryPurchases()
                } else {
                    model.onNoPurchase()
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    private fun queryProducts() {
        val params = QueryProductDetailsParams.newBuilder().setProductList(listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(SUBSCRIPTION_PRODUCT_ID)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        )).build()
        // On failure the model's products are left as they were.
        billingClient.queryProductDetailsAsync(params) { billingResult, productDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                model.updateProducts(productDetailsList)
            }
        }
    }

    private fun queryPurchases() {
        val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        // Stored purchases go through the same handler as new ones, so both paths update the model
        // alike.
        billingClient.queryPurchasesAsync(params) { billingResult, purchases ->
            onPurchasesUpdated(billingResult, purchases)
        }
    }

    /**
     * If the result is OK with at least one PURCHASED entry, each of those entries is refreshed.
     * USER_CANCELED changes nothing. Anything else calls onNoPurchase, including OK with only
     * pending purchases or none.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        val purchased = purchases.orEmpty().filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchased.isNotEmpty()) {
            purchased.forEach { model.refreshPurchases(it) }
        } else if (billingResult.responseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
            model.onNoPurchase()
        }
    }

    fun launchBillingFlow(product: ProductDetails) {
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product)
        // The first subscription offer's token is used; no token is set when the product lists no
        // offers.
        product.subscriptionOfferDetails?.firstOrNull()?.let { productParams.setOfferToken(it.offerToken) }
        billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productParams.build()))
            .build())
    }

    /**
     * Asks for the location permission when needed, then hands the device's last known location
     * (null when refused or unknown) to the callback.
     */
    fun requestLocation(callback: (Location?) -> Unit) {
        val permissions = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        // Either permission already granted: answer at once, without showing the dialog.
        if (permissions.any { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
            callback(lastKnownLocation())
        } else {
            locationCallback = callback
            locationPermission.launch(permissions)
        }
    }

    /**
     * Only reached after a permission check or grant, hence the suppressed lint warning.
     */
    @Suppress("MissingPermission")
    private fun lastKnownLocation(): Location? {
        val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        // Tries the enabled providers in the order returned and keeps the first cached fix; null
        // when none has one.
        return locationManager.getProviders(true).firstNotNullOfOrNull { locationManager.getLastKnownLocation(it) }
    }
}
