/*
 * Serves a FeedAd interstitial placement as a rewarded video. loadInternal resolves and checks the
 * placement, then requests the ad; the request listener stores the presenter that showInternal
 * later needs. The playback listener maps placement completion to a reward with no details and
 * maps opening to a click.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity

import com.zalnenor.android.FeedAd
import com.zalnenor.android.FeedAdError
import com.zalnenor.android.InterstitialAd
import com.zalnenor.android.InterstitialAdPlaybackListener
import com.zalnenor.android.InterstitialAdPresenter
import com.zalnenor.android.InterstitialAdRequestListener
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.FeedAdHelper

internal class FeedAdRewardedVideo : RewardedVideoAd() {
    private var interstitialAd: InterstitialAd? = null
    private var feedAdInterstitialAdPresenter: InterstitialAdPresenter? = null

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, gpid: String?): Boolean {
        val placementId = FeedAdHelper.initAndExtractPlacementId(activity.application, adId)
        // A null placement id means FeedAdHelper could not initialise the SDK or extract an id
        // from adId.
        if (placementId == null) {
            notifyListenerThatAdFailedToLoad("Failed to initialise FeedAd")
            return false
        }
        // If the placement cannot be requested now, the load fails at once and no listener is
        // registered.
        if (FeedAd.canRequestAd(placementId)) {
            // The returned request is kept only so unloadInternal can cancel it; the presenter
            // needed for showing arrives later in onAdLoaded.
            interstitialAd = FeedAd.requestInterstitialAd(
                activity,
                placementId,
                createInterstitialAdRequestListener(),
                FeedAdHelper.createAdRequestOptions(targetingInformation, info)
            )
            return true
        } else {
            notifyListenerThatAdFailedToLoad("FeedAd fullscreen can't be requested")
            return false
        }
    }

    override fun unloadInternal() {
        // Both references are cleared, so showInternal returns false until a new load succeeds.
        interstitialAd?.cancel()
        interstitialAd = null
        feedAdInterstitialAdPresenter = null
    }

    override fun showInternal(): Boolean {
        feedAdInterstitialAdPresenter?.apply {
            show(activity, createInterstitialAdPlaybackListener(), true)
            // The pause and shown notifications follow the show call rather than a playback
            // callback.
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
            return true
        }
        return false
    }

    private fun createInterstitialAdRequestListener(): InterstitialAdRequestListener {
        return object : InterstitialAdRequestListener {
            override fun onAdLoaded(interstitialAdPresenter: InterstitialAdPresenter) {
                feedAdInterstitialAdPresenter = interstitialAdPresenter
                notifyListenerThatAdWasLoaded()
            }

            override fun onError(feedAdError: FeedAdError) {
                notifyListenerThatAdFailedToLoad(feedAdError.errorMessage)
            }
        }
    }

    private fun createInterstitialAdPlaybackListener(): InterstitialAdPlaybackListener {
        return object : InterstitialAdPlaybackListener {
            override fun onPlacementComplete() {
                // A reward is granted only when the placement completes; cancel and skip below
                // notify nothing.
                notifyListenerThatUserEarnedIncentive(null)
            }

            override fun onError(feedAdError: FeedAdError) {
                // Playback errors are reported through the failed-to-load notification.
                notifyListenerThatAdFailedToLoad(feedAdError.errorMessage)
            }

            override fun onCanceled() {
            }

            override fun onSkipped() {
            }

            override fun onOpened() {
                // Opening the placement is reported as a click.
                notifyListenerThatAdWasClicked()
            }
        }
    }
}
