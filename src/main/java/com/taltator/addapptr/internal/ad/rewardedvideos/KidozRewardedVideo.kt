/*
 * Adapts Kidoz rewarded ads to the FullscreenAd base class. loadInternal initializes the SDK
 * through KidozHelper and requests an ad with a new callback. That callback stores the delivered
 * ad and forwards its lifecycle events to the base class notifications. showInternal shows only a
 * stored ad that reports itself as loaded, and unloadInternal drops the reference.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.KidozHelper
import com.taltator.addapptr.internal.module.ActionResult
import net.kidoz.ads.fullscreen.rewarded.KidozRewardedAd
import net.kidoz.ads.fullscreen.rewarded.KidozRewardedAdCallback
import net.kidoz.sdk.KidozError

class KidozRewardedVideo : FullscreenAd() {
    private var kidozRewardedVideo: KidozRewardedAd? = null

    override fun showInternal(): Boolean {
        // Both conditions must hold: an ad was delivered by onAdLoaded and it still reports as
        // loaded.
        if (kidozRewardedVideo != null && kidozRewardedVideo!!.isLoaded) {
            kidozRewardedVideo?.show()
            return true
        }

        return false
    }

    override fun loadInternal(
        activity: Activity,
        adId: String,
        waterfallId: String,
        gpid: String?
    ): Boolean {
        when (val result = KidozHelper.initialize(activity, adId)) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(result.message)
                return false
            }
            is ActionResult.Success -> {
                KidozRewardedAd.load(
                    activity,
                    createKidozRewardedAdCallback()
                )
            }
        }
        // True means only that the request was started; success or failure arrives later through
        // the callback.
        return true
    }

    override fun unloadInternal() {
        kidozRewardedVideo = null
    }

    /**
     * A new callback is made for each load; it is an inner object, so it writes this adapter's
     * field and calls its notifications.
     */
    private fun createKidozRewardedAdCallback() = object : KidozRewardedAdCallback {
        override fun onAdLoaded(ad: KidozRewardedAd) {
            // The ad is stored before the loaded notification, so a show triggered by that
            // notification finds it.
            kidozRewardedVideo = ad
            notifyListenerThatAdWasLoaded()
        }

        override fun onAdFailedToLoad(error: KidozError) {
            notifyListenerThatAdFailedToLoad(error.message)
        }

        override fun onAdFailedToShow(ad: KidozRewardedAd, error: KidozError) {
            notifyListenerThatAdFailedToLoad(error.message)
        }

        override fun onAdShown(ad: KidozRewardedAd) {
            // Pause is signalled before the ad is reported as shown.
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
        }

        override fun onAdClosed(ad: KidozRewardedAd) {
            fallbackNotifyListenerThatAdWasDismissed()
        }

        override fun onRewardReceived(ad: KidozRewardedAd) {
            notifyListenerThatUserEarnedIncentive(null)
        }

        override fun onAdImpression(ad: KidozRewardedAd) {
        }
    }
}
