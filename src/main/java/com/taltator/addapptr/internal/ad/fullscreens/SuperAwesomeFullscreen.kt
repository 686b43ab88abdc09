/*
 * Loads and shows SuperAwesome interstitials through the SDK's static SAInterstitialAd API.
 * loadInternal claims a class-wide flag, gets the placement id from the helper, applies
 * interstitial options from the global network configuration, registers a listener and starts the
 * load. The load's outcome arrives later as SDK events mapped to listener notifications.
 * showInternal plays only once the SDK reports an ad for the stored placement, and unloadInternal
 * releases the flag.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity

import com.taltator.addapptr.SuperAwesomeOptions
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.SuperAwesomeHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.AdNetworkConfigurationsHelper

import tv.superawesome.lib.sabumperpage.SABumperPage
import tv.superawesome.sdk.publisher.SAEvent
import tv.superawesome.sdk.publisher.SAInterface
import tv.superawesome.sdk.publisher.SAInterstitialAd

internal class SuperAwesomeFullscreen : FullscreenAd() {

    companion object {
        // SAInterstitialAd is configured statically, so only one instance may be loaded at a time
        private var fullscreenInUse = false
    }

    /**
     * Set only after this instance passes the in-use check and the helper succeeds; its presence
     * is what lets unloadInternal release the shared flag.
     */
    private var placementId: Int? = null

    override fun showInternal(): Boolean {
        // Returns false when nothing was loaded or the SDK has no ad ready, and sends the pause
        // and shown notifications only after play.
        return placementId?.let { placementId ->
            if (SAInterstitialAd.hasAdAvailable(placementId)) {
                SAInterstitialAd.play(placementId, activity)
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
                true
            } else {
                false
            }
        } ?: false
    }

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, gpid: String?): Boolean {
        // A second instance fails at once here, without touching the shared SDK state the first
        // one configured.
        if (fullscreenInUse) {
            notifyListenerThatAdFailedToLoad("SuperAwesome fullscreen ad already in use")
            return false
        }

        val infoOrError = SuperAwesomeHelper.initAndExtractPlacementId(activity, adId)
        if (infoOrError is ActionResult.Error) {
            notifyListenerThatAdFailedToLoad(infoOrError.message)
            return false
        }
        // Any result other than Error is taken as Success carrying the Int placement id.
        val successData = (infoOrError as ActionResult.Success<Int>).value

        fullscreenInUse = true
        placementId = successData

        SAInterstitialAd.setConfigurationProduction()
        // A null options object or field skips that setter, leaving the SDK's static setting as it
        // was, possibly from an earlier load.
        val saOptions = AdNetworkConfigurationsHelper.getAdNetworkOptions()?.superAwesomeOptions
        saOptions?.interstitialAdOptions?.bumperPageCustomAppName?.let { customAppName ->
            SABumperPage.overrideName(customAppName)
        }
        saOptions?.interstitialAdOptions?.bumperPageLogo?.let { logoDrawable ->
            SABumperPage.overrideLogo(logoDrawable)
        }
        saOptions?.interstitialAdOptions?.parentalGateEnabled?.let {
            SAInterstitialAd.setParentalGate(it)
        }
        saOptions?.interstitialAdOptions?.bumperPageEnabled?.let {
            SAInterstitialAd.setBumperPage(it)
        }
        saOptions?.interstitialAdOptions?.orientation?.let {
            when (it) {
                SuperAwesomeOptions.Orientation.PORTRAIT ->
                    SAInterstitialAd.setOrientationPortrait()
                SuperAwesomeOptions.Orientation.LANDSCAPE ->
                    SAInterstitialAd.setOrientationLandscape()
                SuperAwesomeOptions.Orientation.ANY ->
                    SAInterstitialAd.setOrientationAny()
            }
        }
        saOptions?.interstitialAdOptions?.closeButtonState?.let {
            when (it) {
                SuperAwesomeOptions.CloseButtonState.ENABLED ->
                    SAInterstitialAd.enableCloseButton()
                // DISABLED makes no call, so the SDK keeps its current close-button setting.
                SuperAwesomeOptions.CloseButtonState.DISABLED -> {
                }
                SuperAwesomeOptions.CloseButtonState.ENABLED_NO_DELAY ->
                    SAInterstitialAd.enableCloseButtonNoDelay()
            }
        }

        // The listener is replaced on every load and is installed before load so that load events
        // reach this instance.
        SAInterstitialAd.setListener(createSAInterface())
        SAInterstitialAd.load(
            successData,
            activity,
            targetingInformation?.userTargeting?.userID,
            targetingInformation?.keywordTargetingMap
        )
        return true
    }

    override fun unloadInternal() {
        // An instance rejected by the in-use check never stored an id, so unloading it cannot
        // release another instance's claim.
        placementId?.let {
            fullscreenInUse = false
        }
        placementId = null
    }

    private fun createSAInterface(): SAInterface {
        // The placement argument is ignored; show failures and empty responses go through the
        // failed-to-load notification, and other events are dropped.
        return SAInterface { placement, event ->
            when (event) {
                SAEvent.adLoaded -> {
                    notifyListenerThatAdWasLoaded()
                }
                SAEvent.adFailedToLoad -> {
                    notifyListenerThatAdFailedToLoad("Failed to Load")
                }
                SAEvent.adClicked -> {
                    notifyListenerThatAdWasClicked()
                }
                SAEvent.adFailedToShow -> {
                    notifyListenerThatAdFailedToLoad("Failed to Show")
                }
                SAEvent.adEmpty -> {
                    notifyListenerThatAdFailedToLoad("Ad Empty response.")
                }
                else -> {
                }
            }
        }
    }
}
