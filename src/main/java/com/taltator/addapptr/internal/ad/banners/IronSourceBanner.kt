/*
 * Loads an ironSource demand-only banner for one instance ID extracted from the ad key and
 * forwards the SDK listener's events to BannerAd notifications. A companion set shared by every
 * instance records instance IDs that currently have a banner. A second load for an ID in that set
 * fails instead of reaching the SDK. unloadInternal destroys the SDK banner and frees the ID.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.IronSourceHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener
import com.ironsource.mediationsdk.logger.IronSourceError

internal class IronSourceBanner : BannerAd() {
    private var instanceId: String? = null
    override var bannerView: ISDemandOnlyBannerLayout? = null

    override fun loadInternal(
        activity: Activity, adId: String, size: BannerSize,
        collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?, waterfallId: String, gpid: String?
    ): Boolean {
        // An initialization or extraction error fails synchronously with the helper's message.
        val instanceId = when (val result = IronSourceHelper.initAndExtractInstanceId(activity, adId)) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(result.message)
                return false
            }
            is ActionResult.Success -> result.value
        }
        IronSourceHelper.setupTargeting(targetingInformation)
        // The duplicate check runs after targeting setup but before any layout is created, so a
        // rejected load leaves no banner behind.
        if (usedInstanceIds.contains(instanceId)) {
            notifyListenerThatAdFailedToLoad("ironSource banner ad already in use for instanceId: $instanceId")
            return false
        }
        // BANNER serves both 320x50 and 320x53, and RECTANGLE serves 300x250. Any other size,
        // including 768x90, fails.
        val iSBannerSize = when (size) {
            BannerSize.Banner320x50 -> ISBannerSize.BANNER
            BannerSize.Banner320x53 -> ISBannerSize.BANNER
            BannerSize.Banner300x250 -> ISBannerSize.RECTANGLE
            else -> {
                notifyListenerThatAdFailedToLoad("unsupported size")
                return false
            }
        }
        IronSource.setUserId(null)
        bannerView = IronSource.createBannerForDemandOnly(activity, iSBannerSize)
        bannerView?.setBannerDemandOnlyListener(createListener())
        // The ID stays reserved from here until unloadInternal, even if the SDK then reports a
        // load failure.
        this.instanceId = instanceId
        usedInstanceIds.add(instanceId)
        IronSource.loadISDemandOnlyBanner(activity, bannerView, instanceId)
        return true
    }

    private fun createListener(): ISDemandOnlyBannerListener {
        return object : ISDemandOnlyBannerListener {
            override fun onBannerAdLoaded(instanceId: String?) {
                notifyListenerThatAdWasLoaded()
            }

            override fun onBannerAdLoadFailed(instanceId: String?, error: IronSourceError?) {
                notifyListenerThatAdFailedToLoad(error?.errorMessage)
            }

            override fun onBannerAdShown(instanceId: String?) {
                // No-op
            }

            /**
             * A click is reported both as a click and as a pause.
             */
            override fun onBannerAdClicked(instanceId: String?) {
                notifyListenerThatAdWasClicked()
                notifyListenerPauseForAd()
            }

            override fun onBannerAdLeftApplication(instanceId: String?) {
                // No-op
            }
        }
    }

    /**
     * Destroys the SDK banner and releases the reservation only if a load got far enough to store
     * an ID.
     */
    override fun unloadInternal() {
        instanceId?.let {
            IronSource.destroyISDemandOnlyBanner(it)
            usedInstanceIds.remove(it)
        }
        instanceId = null
    }

    private companion object {
        /**
         * Shared across all IronSourceBanner objects.
         */
        val usedInstanceIds = mutableSetOf<String>()
    }
}
