// Stand-in for the ad-mediation SDK's public API (no ads, no network).
package com.taltator.addapptr

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.taltator.addapptr.ad.NativeAdData

interface Placement {
    val name: String
}

interface HaveAdListener {
    fun onHaveAd(placement: Placement)
}

interface NoAdListener {
    fun onNoAd(placement: Placement)
}

interface AdDisplayListener {
    fun onPauseForAd(placement: Placement)
    fun onResumeAfterAd(placement: Placement)
}

interface FullscreenPlacementListener : HaveAdListener, NoAdListener, AdDisplayListener
interface AppOpenPlacementListener : HaveAdListener, NoAdListener, AdDisplayListener
interface NativePlacementListener : HaveAdListener, NoAdListener, AdDisplayListener
interface StickyBannerPlacementListener : HaveAdListener, NoAdListener, AdDisplayListener

enum class BannerPlacementSize { Banner320x53 }

/** What the placements share. No ad ever loads by itself: a test hands one in with [receiveAd]. */
abstract class BasePlacement<L>(override val name: String) : Placement
        where L : HaveAdListener, L : NoAdListener, L : AdDisplayListener {
    private var listener: L? = null
    var isAutoReloading = false
        private set
    var hasAd = false
        private set
    var showCount = 0
        private set

    fun setListener(listener: L?) {
        this.listener = listener
    }

    // Only sets the flag; unlike the SDK, which then loads and refreshes ads itself, nothing
    // arrives until receiveAd is called.
    fun startAutoReload() {
        isAutoReloading = true
    }

    fun stopAutoReload() {
        isAutoReloading = false
    }

    fun receiveAd() {
        hasAd = true
        listener?.onHaveAd(this)
    }

    fun receiveNoAd() {
        listener?.onNoAd(this)
    }

    /** Shows the held ad (the listener hears pause, then resume); false when there is none. */
    protected fun showAd(): Boolean {
        showCount++
        if (!hasAd) return false
        hasAd = false
        listener?.onPauseForAd(this)
        listener?.onResumeAfterAd(this)
        return true
    }

    override fun toString() = "${javaClass.simpleName}($name)"
}

class FullscreenPlacement internal constructor(name: String) : BasePlacement<FullscreenPlacementListener>(name) {
    fun show(): Boolean = showAd()
}

class AppOpenAdPlacement internal constructor(name: String) : BasePlacement<AppOpenPlacementListener>(name) {
    fun show(): Boolean = showAd()
}

class NativeAdPlacement internal constructor(name: String, val supportsMainImage: Boolean) :
    BasePlacement<NativePlacementListener>(name) {
    var nativeAd: NativeAdData? = null
        private set
    var reloadCount = 0
        private set

    /**
     * Only counts; unlike the SDK, no new native ad is requested, so nativeAd changes only through
     * receiveAd.
     */
    fun reload() {
        reloadCount++
    }

    fun receiveAd(ad: NativeAdData) {
        nativeAd = ad
        receiveAd()
    }
}

class StickyBannerPlacement internal constructor(name: String, val size: BannerPlacementSize, context: Context) :
    BasePlacement<StickyBannerPlacementListener>(name) {
    /** The frame a banner would show in; it stays empty. */
    val placementView: View by lazy { FrameLayout(context) }
}
