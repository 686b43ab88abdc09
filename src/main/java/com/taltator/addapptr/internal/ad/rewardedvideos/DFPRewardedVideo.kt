/*
 * Loads and shows a rewarded ad through the Google Mobile Ads SDK, using an Ad Manager request
 * that can first be enriched with Prebid bids. loadInternal sets the global mute and
 * child-directed settings and builds the request. It then either loads directly or hands off to
 * requestAdFromPrebid, where a 3.5 second timer races the Prebid fetchDemand callback.
 * prebidRequestStatus is the shared flag that lets only the first of those two paths call
 * RewardedAd.load, and unloadInternal forces it to TIMEOUT. The load callback stores the ad and
 * attaches verification options and listeners, and showInternal later presents it with a reward
 * listener.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import android.util.Log

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions
import com.taltator.addapptr.AATKitNetworkImpression
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.DFPHelper
import com.taltator.addapptr.internal.ad.networkhelpers.GoogleHelper
import com.taltator.addapptr.internal.ad.networkhelpers.PrebidHelper
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.Timer

import org.prebid.mobile.RewardedVideoAdUnit
import org.prebid.mobile.Signals
import org.prebid.mobile.VideoParameters

internal class DFPRewardedVideo : RewardedVideoAd() {
    private var rewardedAd: RewardedAd? = null
    /**
     * Moves from IDLE to REQUESTED and then to RESPONDED or TIMEOUT; whichever path writes
     * RESPONDED or TIMEOUT first is the one that loads, so each Prebid request leads to at most
     * one RewardedAd.load.
     */
    private var prebidRequestStatus: PrebidHelper.PrebidRequestStatus = PrebidHelper.PrebidRequestStatus.IDLE
    private var prebidTimeout: Timer? = null

    public override fun showInternal(): Boolean {
        // Null until onAdLoaded runs and again after unload, in which case nothing is shown and
        // false is returned; a fresh reward listener is created for each show.
        rewardedAd?.apply {
            show(activity, createOnUserEarnedRewardListener())
            return true
        }
        return false
    }

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, gpid: String?): Boolean {
        // The same rewritten key is used by every load path below, whether direct, after a timeout
        // or after a Prebid response.
        val finalAdId = DFPHelper.addChildAccountIdToKey(adId)
        MobileAds.initialize(this.activity)
        MobileAds.setAppMuted(isMuteVideoAds)
        // The child-directed tag follows ChildNetworkStopList.isChildDirected and is written into
        // the SDK's process-wide request configuration, so it also applies to other Google
        // requests made afterwards.
        val requestConfiguration = MobileAds.getRequestConfiguration().toBuilder().setTagForChildDirectedTreatment(
            if (ChildNetworkStopList.isChildDirected) RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
            else RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
        ).build()
        MobileAds.setRequestConfiguration(requestConfiguration)
        val adRequest = DFPHelper.getAdRequest(targetingInformation)
        // A non-null result means config.extraInfo yielded a Prebid ad unit; null skips Prebid and
        // loads at once.
        val prebidAdUnitId = PrebidHelper.initAndExtractAdUnit(activity.applicationContext, config.extraInfo)
        if (prebidAdUnitId != null) {
            requestAdFromPrebid(adRequest, prebidAdUnitId, activity, finalAdId)
        } else {
            RewardedAd.load(activity.applicationContext, finalAdId, adRequest, createRewardedAdLoadCallback())
        }
        // True only means a request was started; success or failure arrives later through the load
        // callback.
        return true
    }

    private fun requestAdFromPrebid(
        adRequest: AdManagerAdRequest,
        prebidAdUnitId: String,
        activity: Activity,
        finalAdId: String
    ) {
        // Stops a timer left from an earlier load so it cannot fire a second, stale load.
        prebidTimeout?.stop()
        // Falls back to a plain request if Prebid does not respond in time
        prebidTimeout = Timer(3500L, {
            // Example: if Prebid answers after 2 s, its callback destroys this timer and sets
            // RESPONDED; if it has not answered by 3.5 s, this branch marks TIMEOUT and loads
            // without bids.
            if (prebidRequestStatus != PrebidHelper.PrebidRequestStatus.RESPONDED) {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Prebid request timed out."))
                }
                prebidRequestStatus = PrebidHelper.PrebidRequestStatus.TIMEOUT
                RewardedAd.load(activity.applicationContext, finalAdId, adRequest, createRewardedAdLoadCallback())
            }
        }, false, false).also { it.start() }
        prebidRequestStatus = PrebidHelper.PrebidRequestStatus.REQUESTED
        val rewardedAdUnit = RewardedVideoAdUnit(prebidAdUnitId)
        // Advertises the accepted MIME types, with VAST 2.0 and 3.0 set below, to Prebid bidders.
        val videoParameters = VideoParameters(listOf("video/x-flv", "video/mp4"))
        // The playback method mirrors the mute setting, so bidders see sound off exactly when
        // video ads are muted.
        if (isMuteVideoAds) {
            videoParameters.setPlaybackMethod(listOf(Signals.PlaybackMethod.AutoPlaySoundOff))
        } else {
            videoParameters.setPlaybackMethod(listOf(Signals.PlaybackMethod.AutoPlaySoundOn))
        }
        videoParameters.setProtocols(listOf(Signals.Protocols.VAST_2_0, Signals.Protocols.VAST_3_0))
        rewardedAdUnit.setVideoParameters(videoParameters)
        // fetchDemand receives the same adRequest object that the RewardedAd.load below sends.
        rewardedAdUnit.fetchDemand(adRequest) { resultCode ->
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(this@DFPRewardedVideo.javaClass, "Prebid result code: $resultCode")
                )
            }
            // The timer is destroyed whatever resultCode is, so a Prebid failure still ends in a
            // plain load below.
            prebidTimeout?.destroy()
            // The timeout path has already loaded, so this late response is dropped.
            if (prebidRequestStatus == PrebidHelper.PrebidRequestStatus.TIMEOUT) {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(
                        Log.VERBOSE,
                        Logger.formatMessage(this@DFPRewardedVideo, "Got prebid response for timed out request")
                    )
                }
                return@fetchDemand
            }
            prebidRequestStatus = PrebidHelper.PrebidRequestStatus.RESPONDED
            RewardedAd.load(activity.applicationContext, finalAdId, adRequest, createRewardedAdLoadCallback())
        }
    }

    override fun unloadInternal() {
        // A pending Prebid timeout or response backs off, so nothing loads after unload.
        prebidTimeout?.destroy()
        prebidRequestStatus = PrebidHelper.PrebidRequestStatus.TIMEOUT
        // Detaches the callback, so a dropped ad no longer reports dismiss or click events.
        rewardedAd?.fullScreenContentCallback = null
        rewardedAd = null
    }

    private fun createRewardedAdLoadCallback(): RewardedAdLoadCallback {
        return object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                super.onAdLoaded(ad)
                rewardedAd = ad
                // Server-side verification options are set only when info exists; customString is
                // optional, while userId is always passed.
                info?.let {
                    val ssvOptionsBuilder = ServerSideVerificationOptions.Builder()
                    it.customString?.let { customString -> ssvOptionsBuilder.setCustomData(customString) }
                    ssvOptionsBuilder.setUserId(it.userId)
                    rewardedAd?.setServerSideVerificationOptions(ssvOptionsBuilder.build())
                }
                rewardedAd?.fullScreenContentCallback = createFullScreenContentCallback()
                // The full-screen callback is attached before listeners hear of the load, so a
                // show started from that notification already reports its events.
                notifyListenerThatAdWasLoaded()
                rewardedAd?.setOnPaidEventListener { adValue ->
                    notifyListenerNetworkImpression(
                        AATKitNetworkImpression(
                            adValue.valueMicros.toDouble() / 1000,
                            adValue.currencyCode,
                            GoogleHelper.aatKitPrecisionFrom(adValue.precisionType)
                        )
                    )
                }
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                notifyListenerThatAdFailedToLoad(loadAdError.message)
            }
        }
    }

    private fun createOnUserEarnedRewardListener(): OnUserEarnedRewardListener {
        return OnUserEarnedRewardListener {
            notifyListenerThatUserEarnedIncentive(
                AATKitReward(
                    it.type,
                    it.amount.toString()
                )
            )
        }
    }

    private fun createFullScreenContentCallback(): FullScreenContentCallback {
        return object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Dismissal is reported through the fallback dismissal notification.
                fallbackNotifyListenerThatAdWasDismissed()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                super.onAdFailedToShowFullScreenContent(adError)
                // A failure to show is reported through the same failed-to-load notification,
                // carrying Google's message.
                notifyListenerThatAdFailedToLoad(adError.message)
            }

            override fun onAdShowedFullScreenContent() {
                // The pause notification is sent before the shown notification.
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onAdClicked() {
                notifyListenerThatAdWasClicked()
            }
        }
    }

    /**
     * With no ad loaded, the string contains "responseId:null".
     */
    override fun getAdditionalInfo() = "responseId:${rewardedAd?.responseInfo?.responseId}"
}
