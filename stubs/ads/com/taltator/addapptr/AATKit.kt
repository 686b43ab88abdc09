// Stand-in for the ad-mediation SDK's public API (no ads, no network).
package com.taltator.addapptr

import android.app.Activity
import android.app.Application

object AATKit {

    /** Notifies about AATKit events. */
    interface Delegate {
        fun aatkitObtainedAdRules(fromTheServer: Boolean)
        fun aatkitUnknownBundleId()
    }

    var configuration: AATKitConfiguration? = null
        private set
    var runtimeConfiguration: AATKitRuntimeConfiguration? = null
        private set
    var isVideoAdsMuted = false
        private set
    var resumedActivity: Activity? = null
        private set
    /** The sticky banner placements created so far, oldest first. */
    val stickyBannerPlacements = mutableListOf<StickyBannerPlacement>()

    /**
     * Only stores the configuration; unlike the SDK, it fetches no ad rules, so the delegate's
     * aatkitObtainedAdRules is never called.
     */
    fun init(configuration: AATKitConfiguration) {
        this.configuration = configuration
    }

    fun muteVideoAds(mute: Boolean) {
        isVideoAdsMuted = mute
    }

    fun reconfigure(configuration: AATKitRuntimeConfiguration) {
        runtimeConfiguration = configuration
    }

    fun onActivityResume(activity: Activity) {
        resumedActivity = activity
    }

    fun onActivityPause(activity: Activity) {
        if (resumedActivity === activity) resumedActivity = null
    }

    // As in the SDK, placements are only created once AATKit is initialized.
    fun createFullscreenPlacement(name: String): FullscreenPlacement? =
        configuration?.let { FullscreenPlacement(name) }

    fun createAppOpenAdPlacement(name: String): AppOpenAdPlacement? =
        configuration?.let { AppOpenAdPlacement(name) }

    fun createNativeAdPlacement(name: String, supportsMainImage: Boolean): NativeAdPlacement? =
        configuration?.let { NativeAdPlacement(name, supportsMainImage) }

    fun createStickyBannerPlacement(name: String, size: BannerPlacementSize): StickyBannerPlacement? =
        configuration?.let { StickyBannerPlacement(name, size, it.application) }?.also { stickyBannerPlacements += it }
}

open class AATKitRuntimeConfiguration {
    var consent: Consent? = null
        private set

    fun setConsent(consent: Consent) {
        this.consent = consent
    }
}

class AATKitConfiguration(val application: Application) : AATKitRuntimeConfiguration() {
    var alternativeBundleId: String? = null
        private set
    var delegate: AATKit.Delegate? = null
        private set

    fun setAlternativeBundleId(bundleId: String) {
        alternativeBundleId = bundleId
    }

    fun setDelegate(delegate: AATKit.Delegate) {
        this.delegate = delegate
    }
}
