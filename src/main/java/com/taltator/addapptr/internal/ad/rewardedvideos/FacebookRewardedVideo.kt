/*
 * Loads and shows an Audience Network rewarded video. Loading stops early when consent is required
 * and withheld for this network; otherwise it initializes the SDK if needed and keeps the ad
 * object. The listener forwards load, error, click and completion events to the base
 * notifications, and showInternal presents the ad only once the SDK reports it loaded.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.RewardedVideoAdListener
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ad.RewardedVideoAd

internal class FacebookRewardedVideo : RewardedVideoAd() {
    private var rewardedVideo: com.facebook.ads.RewardedVideoAd? = null

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, gpid: String?): Boolean {
        // Both conditions must hold; when consent is not required, loading goes ahead regardless
        // of the stored network consent.
        if (ConsentHelper.isConsentRequired && ConsentHelper.getConsentForNetwork(AdNetwork.FACEBOOK) == NonIABConsent.WITHHELD) {
            notifyListenerThatAdFailedToLoad("GDPR consent witheld. Facebook ads will not load.")
            return false
        }
        activity.let {
            if (!AudienceNetworkAds.isInitialized(it)) {
                // Initialization runs only while the SDK reports itself uninitialized.
                AudienceNetworkAds.buildInitSettings(it).initialize()
            }
            val rewardedVideo = com.facebook.ads.RewardedVideoAd(it, adId)
            val loadAdConfig = rewardedVideo.buildLoadAdConfig()
                .withAdListener(createRewardedVideoListener())
                .build()
            rewardedVideo.loadAd(loadAdConfig)
            // Kept so showInternal and unloadInternal can reach the ad once it loads.
            this.rewardedVideo = rewardedVideo
            return true
        }
    }

    private fun createRewardedVideoListener(): RewardedVideoAdListener {
        return object : RewardedVideoAdListener {
            override fun onLoggingImpression(ad: Ad) {
            }

            override fun onRewardedVideoCompleted() {
                // Completion grants a reward with no type or amount.
                notifyListenerThatUserEarnedIncentive(null)
            }

            override fun onError(ad: Ad, adError: AdError) {
                notifyListenerThatAdFailedToLoad(adError.errorMessage)
            }

            override fun onAdLoaded(ad: Ad) {
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdClicked(ad: Ad) {
                notifyListenerThatAdWasClicked()
            }

            override fun onRewardedVideoClosed() {
            }
        }
    }

    override fun showInternal(): Boolean {
        rewardedVideo?.apply {
            // If the ad is not loaded yet, nothing is notified and false is returned.
            if (isAdLoaded) {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
                rewardedVideo?.show()
                return true
            }
        }
        return false
    }

    override fun unloadInternal() {
        rewardedVideo?.destroy()
    }
}
