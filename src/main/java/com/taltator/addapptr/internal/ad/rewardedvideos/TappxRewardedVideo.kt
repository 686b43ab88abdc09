/*
 * Wraps a Tappx rewarded video object. Load initializes Tappx, creates a video for the ad id,
 * attaches a listener and requests an ad built from the targeting information. Show plays it only
 * once it is ready, and unload destroys it. All load, show, click and reward notifications come
 * from the listener callbacks. Playback failure and close produce no notification.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.TappxHelper
import com.tappx.sdk.android.TappxAdError
import com.tappx.sdk.android.TappxRewardedVideoListener

internal class TappxRewardedVideo : RewardedVideoAd() {
    /**
     * Null before load and after unload, in which case show returns false.
     */
    var tappxRewardedVideo: com.tappx.sdk.android.TappxRewardedVideo? = null

    /**
     * Returns false if nothing is loaded or the video is not ready yet.
     */
    public override fun showInternal(): Boolean {
        return tappxRewardedVideo?.let { tappxRewardedVideo ->
            if (tappxRewardedVideo.isReady) {
                tappxRewardedVideo.show()
                true
            } else
                false
        } ?: false
    }

    override fun unloadInternal() {
        tappxRewardedVideo?.destroy()
        tappxRewardedVideo = null
    }

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, gpid: String?): Boolean {
        // Tappx is initialized before the video object is created.
        TappxHelper.init(activity)
        tappxRewardedVideo = com.tappx.sdk.android.TappxRewardedVideo(activity, adId)
        tappxRewardedVideo?.setListener(createTappxRewardedVideoListener())
        tappxRewardedVideo?.loadAd(TappxHelper.createAdRequest(targetingInformation))

        // Always true, because success or failure is reported later by the listener.
        return true
    }

    private fun createTappxRewardedVideoListener(): TappxRewardedVideoListener {
        return object : TappxRewardedVideoListener {
            override fun onRewardedVideoLoaded(rewardedVideo: com.tappx.sdk.android.TappxRewardedVideo?) {
                notifyListenerThatAdWasLoaded()
            }

            override fun onRewardedVideoLoadFailed(rewardedVideo: com.tappx.sdk.android.TappxRewardedVideo?, ex: TappxAdError?) {
                // If ex is null, Kotlin's toString gives "null" as the message.
                notifyListenerThatAdFailedToLoad(ex.toString())
            }

            override fun onRewardedVideoStart(rewardedVideo: com.tappx.sdk.android.TappxRewardedVideo?) {
                // Pause and shown are tied to the actual start of playback, not to the show call.
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onRewardedVideoClicked(rewardedVideo: com.tappx.sdk.android.TappxRewardedVideo?) {
                notifyListenerThatAdWasClicked()
            }

            override fun onRewardedVideoPlaybackFailed(rewardedVideo: com.tappx.sdk.android.TappxRewardedVideo?) {
            }

            override fun onRewardedVideoCompleted(rewardedVideo: com.tappx.sdk.android.TappxRewardedVideo?) {
                // Completion is treated as earning the reward, with no reward details.
                notifyListenerThatUserEarnedIncentive(null)
            }

            override fun onRewardedVideoClosed(rewardedVideo: com.tappx.sdk.android.TappxRewardedVideo?) {
            }
        }
    }

}
