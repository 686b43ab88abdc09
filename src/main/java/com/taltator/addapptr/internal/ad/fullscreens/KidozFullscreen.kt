/*
 * Shows Kidoz interstitials. loadInternal first initializes Kidoz with the ad id and fails at once
 * on an error. Otherwise it starts a load whose callback stores the loaded ad and forwards show,
 * close and failure events to the listener. The stored ad is what showInternal checks.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.KidozHelper
import com.taltator.addapptr.internal.module.ActionResult
import net.kidoz.ads.fullscreen.interstial.KidozInterstitialAd
import net.kidoz.ads.fullscreen.interstial.KidozInterstitialAdCallback
import net.kidoz.sdk.KidozError

class KidozFullscreen : FullscreenAd() {

    private var kidozInterstitial: KidozInterstitialAd? = null

    override fun showInternal(): Boolean {
        // Returns false when no ad is stored or the stored ad reports that it is not loaded.
        if (kidozInterstitial?.isLoaded() == true) {
            kidozInterstitial?.show()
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
        // Initialization is checked before any load, and its error message is passed to the
        // listener.
        when (val result = KidozHelper.initialize(activity, adId)) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(result.message)
                return false
            }
            is ActionResult.Success -> {
            }
        }
        val callback = object : KidozInterstitialAdCallback {
            override fun onAdLoaded(ad: KidozInterstitialAd) {
                // The ad is kept only from this callback, so after unloadInternal clears it
                // showInternal returns false until the next load succeeds.
                kidozInterstitial = ad
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdShown(ad: KidozInterstitialAd) {
                // Pause is signalled before shown, the reverse of the RTB ad's order.
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onAdFailedToShow(ad: KidozInterstitialAd, error: KidozError) {
                notifyListenerThatAdFailedToLoad(error.message)
            }

            override fun onAdImpression(ad: KidozInterstitialAd) {
            }

            override fun onAdClosed(ad: KidozInterstitialAd) {
                // Closing is reported through the fallback dismiss notification.
                fallbackNotifyListenerThatAdWasDismissed()
            }

            override fun onAdFailedToLoad(error: KidozError) {
                notifyListenerThatAdFailedToLoad(error.message)
            }
        }
        KidozInterstitialAd.load(activity, callback)
        // True means only that the load was requested, and the result comes through the callback.
        return true
    }

    override fun unloadInternal() {
        kidozInterstitial = null
    }

}
