/*
 * Loads and shows an AppLovin incentivized interstitial on top of the RewardedVideoAd base class.
 * loadInternal splits adId into an SDK key and an optional zone and initializes the SDK. In the
 * init callback it claims either the zone or the single zoneless slot shared across the process,
 * and then preloads. The load listener stores the ad and reports it, and showInternal shows the ad
 * with fresh reward and click listeners. unloadInternal releases whichever claim this instance
 * made; zone claims are tracked by AppLovinHelper and the zoneless claim by a companion flag
 * shared by all instances.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.AppLovinHelper

class AppLovinRewardedVideo : RewardedVideoAd() {

    private var myIncent: AppLovinIncentivizedInterstitial? = null
    private var ad: AppLovinAd? = null
    /**
     * Holds a zone only after this instance has claimed it, so unloadInternal never releases a
     * zone that another instance holds.
     */
    private var zoneId: String? = null
    /**
     * True only in the instance that set the companion flag, so its unload releases the slot
     * without freeing another instance's claim.
     */
    private var claimedWithoutZoneId = false
    private var adWasClicked = false

    companion object {
        /**
         * Shared by all instances, so at most one instance holds a rewarded video without a zone
         * at any time.
         */
        private var usedRewardedVideoWithoutZoneId = false
    }

    /**
     * Returns true at once, but the claim checks and the preload run only after SDK initialization
     * completes, and failures reach the listener from there. "key:zone" gives a zone, while a bare
     * "key" gives none.
     */
    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, gpid: String?): Boolean {

        val parts = adId.split(":").toTypedArray()
        val sdkKey = parts[0]
        val zoneId = if (parts.size >= 2) parts[1] else null

        val configuration = AppLovinSdkInitializationConfiguration.builder(sdkKey, activity).build()

        val sdk = AppLovinSdk.getInstance(activity)
        sdk.initialize(configuration) {
            // The user id from info wins, and the targeting user id is used only when info has
            // none.
            val userId = info?.userId
            if (userId != null) {
                sdk.settings.userIdentifier = info?.userId
            } else {
                val applovinUserId = targetingInformation?.userTargeting?.userID
                if (applovinUserId != null) {
                    sdk.settings.userIdentifier = targetingInformation?.userTargeting?.userID
                }
            }

            sdk.settings.isMuted = isMuteVideoAds()

            if (zoneId != null) {
                // A refused claim returns before this.zoneId is assigned, so that zone is not
                // released later by this instance.
                if (!AppLovinHelper.addZoneIdInUse(zoneId)) {
                    notifyListenerThatAdFailedToLoad("zoneId already in use")
                    return@initialize
                }
                this.zoneId = zoneId
                myIncent = AppLovinIncentivizedInterstitial.create(zoneId, sdk)
            } else {
                myIncent = AppLovinIncentivizedInterstitial.create(sdk)
                if (usedRewardedVideoWithoutZoneId) {
                    notifyListenerThatAdFailedToLoad("AppLovin rewarded video is already used without zoneId")
                    return@initialize
                }
                // The shared flag and the instance flag are set together, which lets
                // unloadInternal tell which instance owns the slot.
                usedRewardedVideoWithoutZoneId = true
                claimedWithoutZoneId = true
                myIncent = AppLovinIncentivizedInterstitial.create(sdk)
            }
            myIncent?.preload(createAdLoadListener())
        }
        return true
    }

    private fun createAdLoadListener(): AppLovinAdLoadListener {
        return object : AppLovinAdLoadListener {
            override fun adReceived(receivedAd: AppLovinAd) {
                ad = receivedAd
                notifyListenerThatAdWasLoaded()
            }

            override fun failedToReceiveAd(errorCode: Int) {
                notifyListenerThatAdFailedToLoad("error code $errorCode")
            }
        }
    }

    private fun createAdClickListener(): AppLovinAdClickListener {
        return AppLovinAdClickListener { // only the first click is reported
            if (!adWasClicked) {
                adWasClicked = true
                notifyListenerThatAdWasClicked()
            }
        }
    }

    override fun showInternal(): Boolean {
        if (myIncent != null) {
            // Pause and shown are reported right after show is called, not from an AppLovin
            // display callback.
            myIncent?.show(activity, createRewardListener(), null, null, createAdClickListener())
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
            return true
        }
        return false
    }

    private fun createRewardListener(): AppLovinAdRewardListener {
        return object : AppLovinAdRewardListener {
            /**
             * Over-quota and rejected outcomes report nothing, so the listener hears only about
             * verified rewards.
             */
            override fun userOverQuota(ad: AppLovinAd?, options: Map<String, String>?) {}
            override fun userRewardRejected(ad: AppLovinAd?, options: Map<String, String>?) {}

            override fun userRewardVerified(ad: AppLovinAd?, options: Map<String, String>?) {
                // A null options map passes a null reward to the listener.
                val reward = options?.let {
                    AATKitReward(
                        it["currency"].toString(),
                        it["amount"].toString()
                    )
                }
                notifyListenerThatUserEarnedIncentive(reward)
            }

            override fun validationRequestFailed(ad: AppLovinAd, responseCode: Int) {
                // do nothing
            }
        }
    }

    override fun unloadInternal() {
        // Releases the zone only if this instance had successfully claimed it.
        zoneId?.let { AppLovinHelper.removeZoneIdInUse(it) }

        // the single shared rewarded video slot is released only by the instance that claimed it
        if (claimedWithoutZoneId) {
            usedRewardedVideoWithoutZoneId = false
            claimedWithoutZoneId = false
        }
    }
}
