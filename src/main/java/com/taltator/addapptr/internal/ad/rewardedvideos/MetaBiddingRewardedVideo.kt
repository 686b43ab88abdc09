/*
 * Bids for Meta Audience Network rewarded video through the RTB SDK's bidder protocol and renders
 * the winning ad. The flow has two phases. loadSignals collects the Meta bidder token and the
 * configured ids into a map for signalsDelegate. Later, renderCreative loads the won bid into a
 * Meta RewardedVideoAd. That ad's listener forwards load, click, reward and close events to
 * adDelegate and requests the tracking URLs from extraInfo. activity, appId and placementId must
 * be set before either phase, and show acts on the ad that renderCreative created.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import android.util.Log
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.BidderTokenProvider
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener
import com.taltator.addapptr.internal.ad.networkhelpers.MetaBiddingHelper
import com.taltator.addapptr.internal.http.GetRequest
import com.taltator.addapptr.internal.module.AdNetworkConfigurationsHelper
import com.taltator.addapptr.internal.module.Logger
import com.rtb.sdk.RTBDSPDelegate
import com.rtb.sdk.protocols.RTBBidderExtraInfo
import com.rtb.sdk.protocols.RTBDSPRewardedVideoDelegate
import com.rtb.sdk.protocols.RTBDSPRewardedVideoProtocol

class MetaBiddingRewardedVideo : RTBDSPRewardedVideoProtocol, MetaBiddingHelper.MetaBiddingAdapterInterface {

    /**
     * Meta ad currently loaded, or null if no ad is loaded.
     */
    private var rewardedVideo: RewardedVideoAd? = null

    /**
     * Extra info from the latest renderCreative call; it supplies the click and impression
     * tracking URLs that the listener requests.
     */
    private var extraInfo: RTBBidderExtraInfo? = null

    override var activity: Activity? = null
    override var appId: String? = null
    override var placementId: String? = null
    /**
     * Name passed with every adDelegate callback so the delegate can tell which bidder reported.
     */
    var bidderName: String = "meta"
    var signalsDelegate: RTBDSPDelegate? = null
    var adDelegate: RTBDSPRewardedVideoDelegate? = null

    override fun loadSignals() {
        val token = BidderTokenProvider.getBidderToken(activity)
        val adNetworkOptions = AdNetworkConfigurationsHelper.adNetworkOptions
        val metaBiddingOptions = adNetworkOptions?.metaBiddingOptions
        // Validate required objects - log error on missing instances
        if (token == null || metaBiddingOptions == null || appId == null || placementId == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(
                    Log.ERROR,
                    Logger.formatMessage(
                        MetaBiddingRewardedVideo::class.java,
                        "Failed to load signals: bidder token is empty"
                    )
                )
            }
            signalsDelegate?.didFailToCollectSignals(
                this,
                "Failed to load signals: bidder token is empty"
            )
        } else if (activity == null) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(
                    Log.DEBUG,
                    Logger.formatMessage(MetaBiddingRewardedVideo::class.java, "Missing activity")
                )
            }
        } else {
            // The non-null assertions hold because the first branch already caught a null appId or
            // placementId; test mode is always sent as "0".
            val returnedSignals = hashMapOf(
                MetaBiddingHelper.Constants.PLACEMENT_ID.value to placementId!!,
                MetaBiddingHelper.Constants.APP_ID.value to appId!!,
                MetaBiddingHelper.Constants.TOKEN.value to token,
                MetaBiddingHelper.Constants.PLATFORM_ID.value to metaBiddingOptions.platformId,
                MetaBiddingHelper.Constants.VERSION.value to MetaBiddingHelper.version,
                MetaBiddingHelper.Constants.TEST_MODE.value to "0"
            )

            signalsDelegate?.didCollectSignals(this, returnedSignals)
        }
    }

    override fun renderCreative(creative: String, extraInfo: RTBBidderExtraInfo) {
        // A missing activity or placement id only logs; no ad is created and adDelegate is not
        // called.
        when {
            activity == null -> if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(
                    Log.DEBUG,
                    Logger.formatMessage(MetaBiddingRewardedVideo::class.java, "Missing activity")
                )
            }
            placementId == null -> if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(
                    Log.DEBUG,
                    Logger.formatMessage(MetaBiddingRewardedVideo::class.java, "Missing placement id")
                )
            }
            else -> {
                // Stored before the load starts, so the listener's click and impression callbacks
                // can read the tracking URLs.
                this.extraInfo = extraInfo
                // The Meta SDK is initialized here only if it is not already running, so rendering
                // works without a separate setup step.
                if (!AudienceNetworkAds.isInitialized(activity!!)) {
                    AudienceNetworkAds.buildInitSettings(activity!!)
                        .initialize()
                }
                val ad = RewardedVideoAd(activity!!, placementId!!)
                // The bid creative and this adapter's listener are attached to the load request
                // itself.
                val adConfig = ad.buildLoadAdConfig()
                    .withAdListener(createListener())
                    .withBid(creative)
                    .build()
                ad.loadAd(adConfig)
                // Kept so that show and unload act on this ad.
                rewardedVideo = ad
            }
        }
    }

    override fun show(activity: Activity): Boolean {
        // Returns true whenever an ad object exists; the pause callback fires only when Meta's
        // show returns true, and false comes only when no ad was rendered.
        return rewardedVideo?.let {
            if (it.show()) {
                adDelegate?.dspAdViewDidPauseForAd(this, bidderName)
            }
            true
        } ?: false
    }

    override fun pause() {
        // Nothing to do
    }

    override fun resume(activity: Activity) {
        // Nothing to do
    }

    override fun unload() {
        // Does nothing if renderCreative never created an ad.
        rewardedVideo?.destroy()
    }

    private fun createListener(): RewardedVideoAdListener {
        return object : RewardedVideoAdListener {
            override fun onError(ad: Ad, adError: AdError) {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(
                        Log.VERBOSE,
                        Logger.formatMessage(
                            MetaBiddingRewardedVideo::class.java,
                            "failed to loadad with error: ${adError.errorMessage}"
                        )
                    )
                }
                // Load failures go to adDelegate with Meta's error message.
                adDelegate?.dspAdViewDidFailToReceiveAd(
                    this@MetaBiddingRewardedVideo,
                    adError.errorMessage,
                    bidderName
                )
            }

            override fun onAdLoaded(ad: Ad) {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(
                        Log.VERBOSE,
                        Logger.formatMessage(MetaBiddingRewardedVideo::class.java, "ad loaded: $ad")
                    )
                }
                adDelegate?.dspAdViewDidReceiveAd(this@MetaBiddingRewardedVideo, bidderName)
            }

            override fun onAdClicked(ad: Ad) {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(
                        Log.DEBUG,
                        Logger.formatMessage(MetaBiddingRewardedVideo::class.java, "Click on an ad")
                    )
                }
                // A GetRequest for the click tracking URL is created only when extraInfo carries
                // one, before adDelegate hears of the click.
                this@MetaBiddingRewardedVideo.extraInfo?.clickUrl?.let { GetRequest(it, null, null) }
                adDelegate?.dspAdViewDidRecordClick(this@MetaBiddingRewardedVideo, bidderName)
            }

            override fun onLoggingImpression(ad: Ad) {
                // Meta's impression event is answered only by a request to the impression tracking
                // URL; adDelegate is not called.
                this@MetaBiddingRewardedVideo.extraInfo?.impressionUrl?.let { GetRequest(it, null, null) }
            }

            override fun onRewardedVideoCompleted() {
                // Completing the video is what is reported as the reward.
                adDelegate?.dspAdViewDidReceiveReward(this@MetaBiddingRewardedVideo, bidderName)
            }

            override fun onRewardedVideoClosed() {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(
                        Log.DEBUG,
                        Logger.formatMessage(MetaBiddingRewardedVideo::class.java, "Did close ad")
                    )
                }
                // Closing the ad is reported as resuming after it, which matches the pause
                // signalled in show.
                adDelegate?.dspAdViewDidResumeAfterAd(this@MetaBiddingRewardedVideo, bidderName)
            }
        }
    }
}
