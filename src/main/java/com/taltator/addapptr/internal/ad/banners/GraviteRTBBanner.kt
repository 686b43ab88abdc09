/*
 * Loads a banner through the RTB SDK's RTBBannerView, turning the network key, banner size and
 * targeting into an RTBBannerRequestConfiguration. loadInternal builds that request, creates DSP
 * bidding adapters from config.extraInfo and wraps them with the ad config in an
 * RTBRequestConfigManager. It then calls UtiqHelper.fetchAdtechpass and creates and loads the view
 * only inside that callback. The delegate from createListener records price, winning bidder and
 * creative id and forwards load, failure, click and pause events to the BannerAd listener methods.
 * The stored adapter list is reused by unload, pause and resume.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.util.Log
import android.util.Size
import android.view.View
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.PriceInfo
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.GraviteRTBHelper
import com.taltator.addapptr.internal.ad.networkhelpers.MetaBiddingHelper
import com.taltator.addapptr.internal.ad.networkhelpers.UtiqHelper
import com.taltator.addapptr.internal.ad.networkhelpers.bidderconfigmanager.RTBRequestConfigManager
import com.taltator.addapptr.internal.config.AdConfig
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Logger
import com.rtb.sdk.RTBBannerRequestConfiguration
import com.rtb.sdk.RTBBannerSize
import com.rtb.sdk.RTBBannerView
import com.rtb.sdk.RTBBannerViewDelegate
import com.rtb.sdk.RTBBidInfo
import com.rtb.sdk.RTBUserTargeting
import com.rtb.sdk.protocols.RTBDSPBannerProtocol

internal class GraviteRTBBanner : BannerAd() {
    /**
     * Assigned only inside the adtechpass callback, so it and bannerView stay null until that
     * callback has run.
     */
    private var banner: RTBBannerView? = null
    private var adapters: List<RTBDSPBannerProtocol>? = null
    private var configManager: RTBRequestConfigManager? = null
    private var creativeId: String? = null
    override val bannerView: View?
        get() = banner
    /**
     * Set only from a received bid's CPM, and always in USD.
     */
    override var price: Ad.Price? = null
        private set
    override val configForReporting: AdConfig?
        get() = configManager?.config
    /**
     * Both parts read "null" until a load has started and a bid has been received.
     */
    override val additionalInfo: String
        get() = "bidder:${configManager?.currentBidderName} creativeId:$creativeId"

    override fun loadInternal(
        activity: Activity, adId: String, size: BannerSize,
        collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?, waterfallId: String, gpid: String?
    ): Boolean {
        // A key that cannot be parsed fails the load synchronously and returns false, before any
        // view or adapter exists.
        val key = GraviteRTBHelper.setUpAndParseKey(adId)
        if (key == null) {
            notifyListenerThatAdFailedToLoad("Failed to parse GraviteRTB key: $adId")
            return false
        }
        // Only four sizes map. 320x53 is requested as 320x50 and 768x90 as 728x90, and any other
        // BannerSize fails with "unsupported size".
        val adSize: RTBBannerSize = when (size) {
            BannerSize.Banner320x50 -> RTBBannerSize.Banner320x50
            BannerSize.Banner320x53 -> RTBBannerSize.Banner320x50
            BannerSize.Banner300x250 -> RTBBannerSize.Banner300x250
            BannerSize.Banner768x90 -> RTBBannerSize.Banner728x90
            else -> {
                notifyListenerThatAdFailedToLoad("unsupported size")
                return false
            }
        }
        // The seller ID is set only when supply chain data is present, and user targeting only
        // when both targetingInformation and its userTargeting are non-null.
        val requestConfig = RTBBannerRequestConfiguration(key.placementId, key.bundleId).apply {
            supplyChainData?.let { data ->
                sellerId = data.accountId
            }
            targetingInformation?.let { info ->
                info.userTargeting?.let { userTargeting ->
                    val rtbUserTargeting = RTBUserTargeting(
                        userId = userTargeting.userID,
                        gender = GraviteRTBHelper.parseGenderToRTB(userTargeting.gender),
                        keywords = userTargeting.keywords,
                        yearOfBirth = userTargeting.yearOfBirth
                    )
                    this.userTargeting = rtbUserTargeting
                }
            }
            this.gpid = gpid
        }
        // Adapters get the mapped RTB size rather than the requested one; for example,
        // Banner768x90 gives them a 728x90 Size.
        val dspAdapters = getDSPAdapters(activity, Size(adSize.width, adSize.height), waterfallId)
        adapters = dspAdapters
        // The delegate reports each loaded or failed network through this manager, and reporting
        // reads its config and current bidder name.
        configManager = RTBRequestConfigManager(config, dspAdapters)
        // Loading continues in this callback whether the fetch fails or succeeds. A failure is
        // only logged at VERBOSE level and the request goes out without an adtechpass.
        // loadInternal has already returned true by then.
        UtiqHelper.fetchAdtechpass { result ->
            when (result) {
                is ActionResult.Error -> {
                    if (Logger.isLoggable(Log.VERBOSE))
                        Logger.log(
                            Log.VERBOSE,
                            Logger.formatMessage(this@GraviteRTBBanner, "Failed to fetch adtechpass: ${result.message}")
                        )
                }
                is ActionResult.Success -> {
                    // Reuses any targeting set while building the request, so the adtechpass is
                    // added to it rather than replacing it. An empty RTBUserTargeting is created
                    // only when none exists.
                    val targeting = requestConfig.userTargeting ?: RTBUserTargeting()
                    targeting.utiqAdtechpass = result.value
                    requestConfig.userTargeting = targeting
                }
            }
            RTBBannerView(activity).apply {
                bannerSize = adSize
                delegate = createListener()
                this.dspAdapters = adapters
                load(requestConfig)
            }.also {
                banner = it
            }
        }
        return true
    }

    /**
     * For example, extraInfo "admobBiddingKey=A|metaBiddingKey=M" yields an AdMob adapter with
     * adID "A", plus a Meta adapter if MetaBiddingHelper can parse "M". Unknown keys are skipped,
     * and null extraInfo gives an empty list. Every adapter kept then receives the activity and
     * size.
     */
    private fun getDSPAdapters(activity: Activity, size: Size, waterfallId: String?): List<RTBDSPBannerProtocol> {
        // extraInfo holds "|"-separated "key=value" entries describing the bidding adapters
        val entries = config.extraInfo?.split("|")
        val adapters = mutableListOf<RTBDSPBannerProtocol>()
        entries?.forEach {
            val entry = it.split("=")
            // A value that itself contains "=" splits into more than two parts, so that entry is
            // dropped as well.
            if (entry.size != 2) return@forEach
            val key = entry[0]
            when (key) {
                "admobBiddingKey" -> {
                    adapters.add(AdMobDSPBanner().apply {
                        adID = entry[1]
                        requestId = waterfallId
                    })
                }
                "metaBiddingKey" -> {
                    val metaKey = MetaBiddingHelper.parseKey(entry[1])
                    // An unparsable Meta key logs a warning and skips only this entry; the other
                    // adapters are still built.
                    if (metaKey == null) {
                        if (Logger.isLoggable(Log.WARN))
                            Logger.log(Log.WARN, Logger.formatMessage(this, "Could not use MetaBidding key: ${entry[1]}"))
                        return@forEach
                    }
                    adapters.add(MetaBiddingBanner().apply {
                        appId = metaKey.appId
                        placementId = metaKey.placementId
                    })
                }
            }
        }
        adapters.forEach {
            it.setActivity(activity)
            it.setBannerSize(size)
        }
        return adapters
    }

    private fun createListener(): RTBBannerViewDelegate {
        return object : RTBBannerViewDelegate {
            /**
             * Price, bidder and creative id are recorded before the loaded notification, so
             * listeners reading them at that point see the winning bid.
             */
            override fun bannerViewDidReceiveAd(bannerView: RTBBannerView, bidInfo: RTBBidInfo, networkName: String) {
                price = Ad.Price(bidInfo.priceCPM, PriceInfo.Currency.USD)
                configManager?.didLoadAd(networkName, bidInfo.bidder)
                creativeId = bidInfo.creativeId
                notifyListenerThatAdWasLoaded()
            }

            override fun bannerViewDidFailToReceiveAd(bannerView: RTBBannerView, error: String, networkName: String) {
                configManager?.didFailToLoad(networkName)
                notifyListenerThatAdFailedToLoad(error)
            }

            /**
             * A render failure is reported exactly like a load failure, including the manager's
             * failure record.
             */
            override fun bannerViewDidFailToRender(error: String, networkName: String) {
                configManager?.didFailToLoad(networkName)
                notifyListenerThatAdFailedToLoad(error)
            }

            override fun bannerViewDidPauseForAd(bannerView: RTBBannerView, networkName: String) {
                notifyListenerPauseForAd()
            }

            override fun bannerViewDidResumeAfterAd(bannerView: RTBBannerView, networkName: String) {
                // No-op
            }

            override fun bannerViewDidRecordClick(bannerView: RTBBannerView, networkName: String) {
                notifyListenerThatAdWasClicked()
            }
        }
    }

    /**
     * Drops the view reference and unloads each adapter. The adapter list itself is kept.
     */
    override fun unloadInternal() {
        banner = null
        adapters?.forEach { it.unload() }
    }

    /**
     * Adapters pause before the base class and resume after it, so the order is mirrored.
     */
    override fun pause() {
        adapters?.forEach { it.pause() }
        super.pause()
    }

    override fun resume(activity: Activity) {
        super.resume(activity)
        adapters?.forEach { it.resume(activity) }
    }
}
