/*
 * Wraps a Tappx interstitial. loadInternal initializes the SDK through the helper, creates an
 * interstitial for the ad id with auto-show off, attaches a listener and requests an ad built from
 * the targeting information, and the outcome comes back through the listener callbacks.
 * showInternal displays the ad only when it is ready, and unloadInternal destroys it.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity

import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.TappxHelper
import com.tappx.sdk.android.TappxAdError
import com.tappx.sdk.android.TappxInterstitial
import com.tappx.sdk.android.TappxInterstitialListener

internal class TappxFullscreen : FullscreenAd() {

    var tappxInterstitial: TappxInterstitial? = null

    override fun showInternal(): Boolean {
        tappxInterstitial?.let {
            // Returns false when no interstitial exists or it has not finished loading.
            if (it.isReady) {
                it.show()
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
                return true
            }
        }
        return false
    }

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, gpid: String?): Boolean {
        TappxHelper.init(activity)
        tappxInterstitial = TappxInterstitial(activity, adId)
        // Keeps the ad from appearing on its own once loaded, so display happens only through
        // showInternal.
        tappxInterstitial?.setAutoShowWhenReady(false)
        tappxInterstitial?.setListener(createTappxInterstitialListener())
        tappxInterstitial?.loadAd(TappxHelper.createAdRequest(targetingInformation))
        return true
    }

    override fun unloadInternal() {
        tappxInterstitial?.destroy()
        tappxInterstitial = null
    }

    private fun createTappxInterstitialListener() = object : TappxInterstitialListener {
        override fun onInterstitialLoaded(interstitial: TappxInterstitial) {
            notifyListenerThatAdWasLoaded()
        }

        override fun onInterstitialLoadFailed(interstitial: TappxInterstitial, error: TappxAdError) {
            notifyListenerThatAdFailedToLoad("$error")
        }

        // Shown and dismissed events send no notification; shown is already reported from
        // showInternal.
        override fun onInterstitialShown(interstitial: TappxInterstitial) {
        }

        override fun onInterstitialDismissed(interstitial: TappxInterstitial) {
        }

        override fun onInterstitialClicked(interstitial: TappxInterstitial) {
            notifyListenerThatAdWasClicked()
        }
    }
}
