/*
 * Loads and shows Unity Ads rewarded videos for one placement. Load gets the placement id from
 * UnityHelper, registers it as in use, and then calls UnityAds.load with a listener. Unload
 * releases that registration only if this instance recorded it. The show listener ignores
 * callbacks for other placements and reports shown, clicked and rewarded. It also tracks whether a
 * completion callback is still pending, and shouldClearInteractionListener uses that to keep the
 * interaction listener in place until the reward can arrive.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.UnityHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds

internal class UnityRewardedVideo : RewardedVideoAd() {
    private var placementId: String? = null
    /**
     * Stores the value the helper returned on registration. Unload calls removePlacementIdInUse
     * only while it is true.
     */
    private var usedPlacementId: Boolean = false
    /**
     * True from show start until completion. While it is true, shouldClearInteractionListener
     * returns false.
     */
    private var waitingForRewardCallback: Boolean = false

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, gpid: String?): Boolean {
        when (val result = UnityHelper.initAndExtractPlacementId(adId, activity)) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(result.message)
                return false
            }
            is ActionResult.Success -> placementId = result.value
        }

        // Reaching the run branch means the helper succeeded but returned a null placement, which
        // is reported as a failure.
        placementId?.let { id ->
            when (val registration = UnityHelper.addPlacementIdInUse(id)) {
                is ActionResult.Error -> {
                    notifyListenerThatAdFailedToLoad(registration.message)
                    return false
                }
                is ActionResult.Success -> usedPlacementId = registration.value
            }
        } ?: run {
            notifyListenerThatAdFailedToLoad("Unity Ads default placement is not initialized")
            return false
        }

        // Asynchronous. The result comes through the load listener.
        UnityAds.load(placementId, createIUnityAdsLoadListener())
        return true
    }

    private fun createIUnityAdsLoadListener(): IUnityAdsLoadListener =
        object : IUnityAdsLoadListener {
            override fun onUnityAdsAdLoaded(placementId: String?) {
                notifyListenerThatAdWasLoaded()
            }

            override fun onUnityAdsFailedToLoad(placementId: String?, error: UnityAds.UnityAdsLoadError?, message: String?) {
                // A null error or message is interpolated as "null".
                notifyListenerThatAdFailedToLoad("$error, $message")
            }
        }

    private fun createIUnityAdsShowListener(): IUnityAdsShowListener =
        object : IUnityAdsShowListener {
            override fun onUnityAdsShowFailure(placementName: String, unityAdsShowError: UnityAds.UnityAdsShowError, message: String) {
            }

            override fun onUnityAdsShowStart(placementName: String) {
                // Callbacks for other placements are skipped so they do not trigger this ad's
                // notifications.
                if (placementId == placementName) {
                    notifyListenerPauseForAd()
                    notifyListenerThatAdIsShown()
                    waitingForRewardCallback = true
                }
            }

            override fun onUnityAdsShowClick(placementName: String) {
                if (placementId == placementName)
                    notifyListenerThatAdWasClicked()
            }

            override fun onUnityAdsShowComplete(placementName: String, unityAdsShowCompletionState: UnityAds.UnityAdsShowCompletionState) {
                if (placementId == placementName) {
                    // Only COMPLETED earns the reward. Any other completion state ends the show
                    // without a reward.
                    if (unityAdsShowCompletionState == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                        notifyListenerThatUserEarnedIncentive(null)
                    }
                    waitingForRewardCallback = false
                    // Clearing the listener is posted to the handler, so it happens after this
                    // callback returns and after the reward notification has been delivered.
                    handler.post {
                        interactionListener = null
                    }
                }
            }
        }

    public override fun showInternal(): Boolean {
        // Returns true without checking whether the ad is ready. The outcome is reported through
        // the show listener.
        UnityAds.show(activity, placementId, createIUnityAdsShowListener())
        return true
    }

    public override fun unloadInternal() {
        // Releases the placement only if this instance's registration returned true, so a
        // placement held by another instance is left alone.
        if (usedPlacementId) {
            placementId?.also {
                UnityHelper.removePlacementIdInUse(it)
            }
            usedPlacementId = false
        }
    }

    override fun shouldClearInteractionListener(): Boolean = !waitingForRewardCallback
}
