/*
 * Adapts SuperAwesome's static SAVideoAd API to the RewardedVideoAd lifecycle. Load initializes
 * the network through SuperAwesomeHelper, applies the configured options to the global SAVideoAd
 * settings, registers an event listener and starts the request. Show plays the ad once the SDK
 * reports one as available, and unload removes it. Because SAVideoAd is shared process-wide, a
 * companion flag lets only one instance hold a loaded video until that instance is unloaded. SDK
 * events are turned into the base class notifications, and adEnded counts as the earned reward.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import com.taltator.addapptr.SuperAwesomeOptions
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.SuperAwesomeHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.AdNetworkConfigurationsHelper
import tv.superawesome.lib.sabumperpage.SABumperPage
import tv.superawesome.sdk.publisher.SAEvent
import tv.superawesome.sdk.publisher.SAInterface
import tv.superawesome.sdk.publisher.SAVideoAd

internal class SuperAwesomeRewardedVideo : RewardedVideoAd() {
    companion object {
        /**
         * Shared by every instance. It is set on a successful load and cleared on unload, and load
         * checks it first so that a second instance fails rather than reconfiguring the shared
         * SAVideoAd.
         */
        private var rewardedVideoInUse = false
    }

    /**
     * Set only after the helper returns a placement. While it is null, show returns false and
     * unload skips the SDK calls.
     */
    private var placementId: Int? = null

    /**
     * Returns false when nothing is loaded or the SDK has no ad for the placement. The pause and
     * shown notifications are sent right after play, not from an SDK event.
     */
    override fun showInternal(): Boolean {
        return placementId?.let { placementId ->
            if (SAVideoAd.hasAdAvailable(placementId)) {
                SAVideoAd.play(placementId, activity)
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
                true
            } else
                false
        } ?: false
    }

    override fun unloadInternal() {
        // The shared flag is cleared only when this instance holds a placement, so an instance
        // whose load was rejected does not release the flag that another instance holds.
        placementId?.let { rewardedVideoInUse = false }
        placementId?.let { SAVideoAd.removeAd(it) }
        placementId = null
    }

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, gpid: String?): Boolean {
        if (rewardedVideoInUse) {
            notifyListenerThatAdFailedToLoad("SuperAwesome rewarded video ad already in use")
            return false
        }

        // The helper either yields the Int placement id or an error message, which is forwarded as
        // the load failure.
        when (val result = SuperAwesomeHelper.initAndExtractPlacementId(activity, adId)) {
            is ActionResult.Success -> {
                // The flag is claimed before the asynchronous load, so it stays set even if the
                // SDK later reports a failure, until unload runs.
                rewardedVideoInUse = true
                placementId = result.value

                // setup SAVideoAd
                SAVideoAd.setConfigurationProduction()
                // These settings are static on SAVideoAd. When the options or any single field are
                // null, the related setting keeps whatever value it had before.
                val options = AdNetworkConfigurationsHelper.adNetworkOptions?.superAwesomeOptions

                // options are set before .load()
                options?.rewardedVideoOptionsOptions?.let {
                    it.bumperPageCustomAppName?.let { customAppName -> SABumperPage.overrideName(customAppName) }
                    it.bumperPageLogo?.let { logo -> SABumperPage.overrideLogo(logo) }
                    it.parentalGateEnabled?.let { parentalGateEnabled -> SAVideoAd.setParentalGate(parentalGateEnabled) }
                    it.bumperPageEnabled?.let { bumperPageEnabled -> SAVideoAd.setBumperPage(bumperPageEnabled) }
                    it.orientation?.let { orientation ->
                        when (orientation) {
                            SuperAwesomeOptions.Orientation.PORTRAIT -> SAVideoAd.setOrientationPortrait()
                            SuperAwesomeOptions.Orientation.LANDSCAPE -> SAVideoAd.setOrientationLandscape()
                            SuperAwesomeOptions.Orientation.ANY -> SAVideoAd.setOrientationAny()
                        }
                    }
                    it.closeButtonState?.let { closeButtonState ->
                        when (closeButtonState) {
                            SuperAwesomeOptions.CloseButtonState.ENABLED -> SAVideoAd.enableCloseButton()
                            SuperAwesomeOptions.CloseButtonState.DISABLED -> SAVideoAd.disableCloseButton()
                            SuperAwesomeOptions.CloseButtonState.ENABLED_NO_DELAY -> SAVideoAd.enableCloseButtonNoDelay()
                        }
                    }
                    it.closeButtonAtEnd?.let { closeButtonAtEnd -> SAVideoAd.setCloseAtEnd(closeButtonAtEnd) }
                    it.smallClickEnabled?.let { smallClickEnabled -> SAVideoAd.setSmallClick(smallClickEnabled) }
                    it.closeButtonWarningEnabled?.let { closeButtonWarningEnabled -> SAVideoAd.setCloseButtonWarning(closeButtonWarningEnabled) }
                }

                // Registered before load so that the load result events reach this instance.
                SAVideoAd.setListener(createSAInterface())

                // User ID and keyword map come from targeting, and either can be null.
                SAVideoAd.load(
                    result.value,
                    activity,
                    targetingInformation?.userTargeting?.getUserID(),
                    targetingInformation?.keywordTargetingMap
                )

                // True only means the request started; the outcome arrives through the listener.
                return true
            }

            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(result.message)
                return false
            }
        }
    }

    private fun createSAInterface(): SAInterface =
        SAInterface { placementId, event ->
            when (event) {
                SAEvent.adLoaded -> notifyListenerThatAdWasLoaded()
                SAEvent.adFailedToLoad -> notifyListenerThatAdFailedToLoad("Failed to Load")
                SAEvent.adClicked -> notifyListenerThatAdWasClicked()
                SAEvent.adFailedToShow -> notifyListenerThatAdFailedToLoad("Failed to Show")
                // A finished video counts as earned, with no reward details.
                SAEvent.adEnded -> notifyListenerThatUserEarnedIncentive(null)
                SAEvent.adEmpty -> notifyListenerThatAdFailedToLoad("Ad Empty response.")
                else -> {
                    // do nothing
                }
            }
        }
}
