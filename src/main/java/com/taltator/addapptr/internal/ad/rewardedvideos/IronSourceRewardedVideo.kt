/*
 * Adapts ironSource demand-only rewarded video to the RewardedVideoAd base class, where each
 * adapter is tied to one ironSource instance id. A single listener, installed once in the
 * companion's init, receives the SDK's callbacks for every instance and routes each one through
 * the usedInstances map to the adapter holding that id. loadInternal gets the instance id from
 * IronSourceHelper, then Loader registers the adapter and either reports a cached ad or starts a
 * load. showInternal shows only an available ad, and closing or unloading removes the map entry so
 * the id can be used again.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import android.util.Log
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.IronSourceHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Logger
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.logger.IronSourceError

class IronSourceRewardedVideo : RewardedVideoAd() {
    /**
     * Id this adapter holds in usedInstances; it is set only after Loader.loadRV accepts the
     * registration, and it is null before that and after unload.
     */
    private var instanceId: String? = null

    override fun showInternal(): Boolean {
        // The ad is shown only when the SDK reports a ready ad for this instance; otherwise false
        // is returned and nothing is shown.
        return if (IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId)) {
            IronSource.showISDemandOnlyRewardedVideo(instanceId)
            true
        } else false
    }

    override fun loadInternal(
        activity: Activity,
        adId: String,
        waterfallId: String,
        gpid: String?
    ): Boolean {
        // One helper call both initializes the SDK and extracts the instance id from adId; an
        // Error ends the load with a failure notification and false.
        return when (val actionResult = IronSourceHelper.initAndExtractInstanceId(activity, adId)) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(actionResult.message)
                false
            }
            is ActionResult.Success -> {
                val instanceId = actionResult.value
                IronSourceHelper.setupTargeting(targetingInformation, info)
                // The id is kept only if registration succeeded, so a load rejected as a duplicate
                // leaves instanceId null and a later unloadInternal cannot remove the entry of the
                // adapter that owns that id.
                Loader.loadRV(activity, instanceId, this).also {
                    if (it) {
                        this.instanceId = instanceId
                    }
                }
            }
        }
    }

    override fun unloadInternal() {
        // Removing the map entry frees the instance id for another adapter before the local id is
        // cleared.
        instanceId?.let { Loader.unload(it) }
        instanceId = null
    }

    companion object {
        /**
         * Instance id to the one adapter currently using it; listener callbacks for ids without an
         * entry fall through the safe calls and are ignored.
         */
        private val usedInstances = mutableMapOf<String, IronSourceRewardedVideo?>()

        private val ironSourceListener = object : ISDemandOnlyRewardedVideoListener {
            override fun onRewardedVideoAdLoadSuccess(instanceId: String) {
                usedInstances[instanceId]?.notifyListenerThatAdWasLoaded()
            }

            override fun onRewardedVideoAdLoadFailed(instanceId: String, error: IronSourceError?) {
                usedInstances[instanceId]?.notifyListenerThatAdFailedToLoad(error?.errorMessage)
            }

            override fun onRewardedVideoAdOpened(instanceId: String) {
                // Pause is signalled before the ad is reported as shown.
                usedInstances[instanceId]?.notifyListenerPauseForAd()
                usedInstances[instanceId]?.notifyListenerThatAdIsShown()
            }

            override fun onRewardedVideoAdShowFailed(instanceId: String, error: IronSourceError?) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.log(
                        Log.ERROR,
                        Logger.formatMessage(
                            "IronSourceRewardedVideo",
                            "Failed to show ad for instanceId: $instanceId, error: $error"
                        )
                    )
                }
                // After logging, a show failure goes down the dismissal path; the map entry stays
                // until the ad is closed or unloaded.
                usedInstances[instanceId]?.fallbackNotifyListenerThatAdWasDismissed()
            }

            override fun onRewardedVideoAdClicked(instanceId: String) {
                usedInstances[instanceId]?.notifyListenerThatAdWasClicked()
            }

            override fun onRewardedVideoAdRewarded(instanceId: String) {
                usedInstances[instanceId]?.notifyListenerThatUserEarnedIncentive(null)
            }

            override fun onRewardedVideoAdClosed(instanceId: String) {
                // Closing releases the instance id through the owner's unloadInternal, which
                // removes the map entry and clears its id.
                usedInstances[instanceId]?.unloadInternal()
            }
        }

        /**
         * Loader reads usedInstances, which initializes the companion, so this listener is
         * installed before the first load request is made.
         */
        init {
            IronSource.setISDemandOnlyRewardedVideoListener(ironSourceListener)
        }
    }

    private object Loader {
        fun loadRV(
            activity: Activity,
            instanceId: String,
            ironSourceRewardedVideo: IronSourceRewardedVideo
        ): Boolean {
            // If adapter A holds id "x", a load by adapter B for "x" fails here and leaves A's
            // entry untouched.
            if (usedInstances[instanceId] != null) {
                ironSourceRewardedVideo.notifyListenerThatAdFailedToLoad("ironSource RV ad already in use for instanceId: $instanceId")
                return false
            }
            usedInstances[instanceId] = ironSourceRewardedVideo

            // An ad already cached for this id is reported as loaded at once without a new
            // request; both branches return true because registration succeeded.
            if (IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId)) {
                ironSourceRewardedVideo.notifyListenerThatAdWasLoaded()
            } else {
                IronSource.loadISDemandOnlyRewardedVideo(activity, instanceId)
            }
            return true
        }

        fun unload(instanceId: String) {
            usedInstances.remove(instanceId)
        }
    }
}
