/*
 * Loads and shows a fullscreen ad through the RTB SDK. loadInternal parses the ad key, builds a
 * request from network options, supply-chain data, user targeting and gpid, and builds bidding
 * adapters from the config's extraInfo. It then waits for an adtechpass fetch before creating and
 * loading the RTBFullscreenAd. The delegate's callbacks record price, creative id and winning
 * bidder, then notify the listener. The ad object exists only after that fetch returns, so
 * showInternal returns false until then, while pause and resume are forwarded to the adapters.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.util.Log
import com.taltator.addapptr.PriceInfo
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.GraviteRTBHelper
import com.taltator.addapptr.internal.ad.networkhelpers.MetaBiddingHelper
import com.taltator.addapptr.internal.ad.networkhelpers.UtiqHelper
import com.taltator.addapptr.internal.ad.networkhelpers.bidderconfigmanager.RTBRequestConfigManager
import com.taltator.addapptr.internal.config.AdConfig
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.AdNetworkConfigurationsHelper
import com.taltator.addapptr.internal.module.Logger
import com.rtb.sdk.RTBBidInfo
import com.rtb.sdk.RTBFullscreenAd
import com.rtb.sdk.RTBFullscreenDelegate
import com.rtb.sdk.RTBFullscreenRequestConfiguration
import com.rtb.sdk.RTBUserTargeting
import com.rtb.sdk.protocols.RTBDSPInterstitialProtocol

class GraviteRTBFullscreen : FullscreenAd() {

    /**
     * Null until fullscreenAdDidReceiveAd runs; it is always in USD.
     */
    private var price: Ad.Price? = null
    /**
     * Rebuilt on each load; it records the winning network and bidder, and its config is what
     * getConfigForReporting returns.
     */
    private var configManager: RTBRequestConfigManager? = null
    /**
     * The same list is handed to the RTB ad and to the config manager, and is used again to
     * forward pause and resume.
     */
    private var adapters: List<RTBDSPInterstitialProtocol>? = null
    /**
     * Assigned only inside the adtechpass callback, so it can still be null after loadInternal has
     * returned true.
     */
    private var interstitial: RTBFullscreenAd? = null
    private var creativeId: String? = null

    override fun getPrice(): Ad.Price? = price

    override fun loadInternal(
        activity: Activity,
        adId: String,
        waterfallId: String,
        gpid: String?,
    ): Boolean {

        var thisAd : GraviteRTBFullscreen = this

        // A key that cannot be parsed fails the load at once, and no request is built.
        val parsed = GraviteRTBHelper.setUpAndParseKey(adId)
        if (parsed == null) {
            notifyListenerThatAdFailedToLoad("Failed to parse GraviteRTB key: $adId")
            return false
        }
        val adRequest = RTBFullscreenRequestConfiguration(
            placementId = parsed.placementId,
            appBundle = parsed.bundleId,
            forceMRaidCloseButton = AdNetworkConfigurationsHelper.adNetworkOptions?.graviteRTBOptions?.forceCloseButtonForMraid
                ?: false
        )
        // The seller id is set only when supply-chain data is present.
        getSupplyChainData()?.let { supplyChainData ->
            adRequest.sellerId = supplyChainData.accountId
        }

        // Targeting is copied only when userTargeting is present, and gender is converted to the
        // RTB form.
        getTargetingInformation()?.let { targetingInformation ->
            targetingInformation.userTargeting?.let { userTargeting ->
                adRequest.userTargeting = RTBUserTargeting(
                    userId = userTargeting.userID,
                    gender = GraviteRTBHelper.parseGenderToRTB(userTargeting.gender),
                    keywords = userTargeting.keywords,
                    yearOfBirth = userTargeting.yearOfBirth,
                )
            }
        }

        adRequest.gpid = gpid
        val dspAdapters = getDSPAdapters(activity, waterfallId)
        adapters = dspAdapters
        configManager = RTBRequestConfigManager(config, dspAdapters)

        // A failed fetch is only logged, at verbose level, and the load goes on without an
        // adtechpass.
        UtiqHelper.fetchAdtechpass { result ->
            when (result) {
                is ActionResult.Error -> {
                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.log(
                            Log.VERBOSE,
                            Logger.formatMessage(
                                this@GraviteRTBFullscreen,
                                "Failed to fetch adtechpass: ${result.message}",
                            )
                        )
                    }
                }
                is ActionResult.Success -> {
                    // Reuses the targeting built above so that user id, keywords and year of birth
                    // are kept, and creates empty targeting only when none was set.
                    val userTargeting = adRequest.userTargeting ?: RTBUserTargeting()
                    userTargeting.utiqAdtechpass = result.value
                    adRequest.userTargeting = userTargeting
                }
            }
            // The ad is created here so that the request carries the adtechpass whenever the fetch
            // succeeded.
            val interstitial = RTBFullscreenAd(activity).apply {
                delegate = createListener()
                this.dspAdapters = thisAd.adapters
                load(adRequest)
            }
            thisAd.interstitial = interstitial
        }

        // True means only that loading has started, and the result arrives through the delegate.
        return true
    }

    private fun createListener(): RTBFullscreenDelegate {
        return object : RTBFullscreenDelegate {
            override fun fullscreenAdDidFailToReceiveAd(
                fullscreenAd: RTBFullscreenAd,
                error: String,
                networkName: String
            ) {
                // The config manager learns of the failing network before the listener is told.
                configManager?.didFailToLoad(networkName)
                notifyListenerThatAdFailedToLoad(error)
            }

            override fun fullscreenAdDidPauseForAd(
                fullscreenAd: RTBFullscreenAd,
                networkName: String
            ) {
                // Pausing for the ad counts as the shown event, and both notifications are sent.
                notifyListenerThatAdIsShown()
                notifyListenerPauseForAd()
            }

            override fun fullscreenAdDidReceiveAd(
                fullscreenAd: RTBFullscreenAd,
                bidInfo: RTBBidInfo,
                networkName: String
            ) {
                // For example, a priceCPM of 1.5 becomes a price of 1.5 in USD.
                price = Ad.Price(bidInfo.priceCPM, PriceInfo.Currency.USD)
                // The bidder and creative id are stored before the loaded notification, so
                // getAdditionalInfo already shows them.
                configManager?.didLoadAd(networkName, bidInfo.bidder)
                creativeId = bidInfo.creativeId
                notifyListenerThatAdWasLoaded()
            }

            override fun fullscreenAdDidRecordClick(
                fullscreenAd: RTBFullscreenAd,
                networkName: String
            ) {
                notifyListenerThatAdWasClicked()
            }

            override fun fullscreenAdDidResumeAfterAd(
                fullscreenAd: RTBFullscreenAd,
                networkName: String
            ) {

            }
        }
    }

    /**
     * Splits extraInfo on "|" and each entry on "=". For "admobBiddingKey=a|metaBiddingKey=b" it
     * yields an AdMob adapter and, if b parses, a Meta adapter. Entries such as "x=y=z", which do
     * not split into exactly two parts, are skipped, as are unknown keys. A repeated key adds
     * another adapter. A null extraInfo gives an empty list.
     */
    private fun getDSPAdapters(currentActivity: Activity, requestId: String): List<RTBDSPInterstitialProtocol> {
        val extraInfo = config.extraInfo?.split("|")

        val adapters = mutableListOf<RTBDSPInterstitialProtocol>()
        extraInfo?.forEach {
            val parts = it.split("=")
            if (parts.size == 2) {
                val key = parts[0]
                val value = parts[1]
                if (key == "admobBiddingKey") {
                    adapters.add(AdMobDSPFullscreen().apply {
                        adID = value
                        this.requestId = requestId
                    })
                } else if (key == "metaBiddingKey") {
                    val metaBiddingKey = MetaBiddingHelper.parseKey(value)
                    if (metaBiddingKey != null) {
                        adapters.add(MetaBiddingFullscreen().apply {
                            appId = metaBiddingKey.appId
                            placementId = metaBiddingKey.placementId
                        })
                    } else {
                        if (Logger.isLoggable(Log.WARN)) {
                            Logger.log(
                                Log.WARN,
                                Logger.formatMessage(
                                    this,
                                    "Could not use MetaBidding key: $value",
                                )
                            )
                        }
                    }
                }
            }
        }
        // Every adapter gets the activity passed to the load.
        adapters.forEach {
            it.activity = currentActivity
        }
        return adapters
    }

    /**
     * Missing values show as "null", for example "bidder:null creativeId:null" before any ad is
     * received.
     */
    override fun getAdditionalInfo(): String =
        "bidder:${configManager?.currentBidderName} creativeId:${creativeId}"

    override fun showInternal(): Boolean {
        // Returns false when the ad has not yet been created.
        return interstitial?.show(activity) ?: false
    }

    override fun unloadInternal() {
        // Only the ad reference is dropped, and the adapters and config manager stay.
        interstitial = null
    }

    override fun pause() {
        // Adapters are paused before the base class and resumed after it, in mirrored order.
        adapters?.forEach { it.pause() }
        super.pause()
    }

    override fun resume(activity: Activity) {
        super.resume(activity)
        adapters?.forEach {
            it.resume(activity)
        }
    }

    override fun getConfigForReporting(): AdConfig? {
        // Null before the first load has reached the config-manager step.
        return configManager?.config
    }

}
