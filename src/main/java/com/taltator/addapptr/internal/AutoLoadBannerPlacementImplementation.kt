/*
 * Hosts an auto-loading banner inside a fixed-size frame, which is returned as the placement view.
 * A default image fills the frame only while it is empty. presentAd swaps in each newly loaded
 * banner and destroys the previous one, and hasAd reports whether any banner has been presented.
 * One client listener serves as display, have-ad and no-ad listener, and gravity applies to the
 * current banner and to later ones.
 */
package com.taltator.addapptr.internal

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.view.get
import com.taltator.addapptr.AutoLoadBannerPlacement
import com.taltator.addapptr.AutoLoadBannerPlacementListener
import com.taltator.addapptr.BannerPlacementLayout
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.FixedSizeFrameLayout
import com.taltator.addapptr.HaveAdListener
import com.taltator.addapptr.Placement
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.PlacementHistoryInfo
import com.taltator.addapptr.internal.module.debugscreen.PlacementDebugInfo

class AutoLoadBannerPlacementImplementation(
    name: String,
    placementSize: BannerSize,
    private val applicationContext: Context
) : AutoLoadBanner(name, placementSize), AutoLoadBannerPlacement {

    override var listener: AutoLoadBannerPlacementListener?
        get() = displayListener as? AutoLoadBannerPlacementListener
        set(newListener) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                val logMessage = "Setting listener " + newListener + " for sticky banner" +
                        " placement " + name + "."
                Logger.log(Log.VERBOSE, Logger.formatMessage(this, logMessage))
            }
            // The same object is stored in all three listener slots, so setting null clears every
            // one of them.
            displayListener = newListener
            haveAdListener = newListener
            noAdListener = newListener
        }

    override val placementView: View
        get() = bannerFrame

    private val bannerFrame = FixedSizeFrameLayout(
        applicationContext,
        placementSize.width,
        placementSize.height,
        false
    )
    private var haveAdListener: HaveAdListener? = null
    private var gravity = Gravity.CENTER
    private var loadedBanner: BannerPlacementLayout? = null

    override fun setDefaultImage(image: Bitmap?) {
        val imageView = ImageView(applicationContext)
        imageView.setImageBitmap(image)
        // An image is added only to an empty frame, so once a banner or an earlier image is shown
        // this call has no visible effect; presentAd later removes the image.
        if (bannerFrame.childCount == 0) {
            bannerFrame.addView(imageView)
        }
    }

    override fun setDefaultImage(@DrawableRes resId: Int) {
        val imageView = ImageView(applicationContext)
        imageView.setImageResource(resId)
        if (bannerFrame.childCount == 0) {
            bannerFrame.addView(imageView)
        }
    }

    override fun setContentGravity(gravity: Int) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            val logMessage = "Setting gravity " + gravity + " for placement " + name
            Logger.log(Log.VERBOSE, Logger.formatMessage(this, logMessage))
        }
        // The gravity is stored first so the next presentAd uses it even if the update below
        // fails.
        this.gravity = gravity
        try {
            if (bannerFrame.childCount > 0) {
                // Only the first child is updated, and the frame holds at most one view when
                // filled by presentAd or setDefaultImage.
                val view = bannerFrame[0]
                val layoutParams = view.layoutParams
                if (layoutParams is FrameLayout.LayoutParams) {
                    layoutParams.gravity = gravity
                    view.layoutParams = layoutParams
                }
            }
        } catch (e: Throwable) {
            if (Logger.isLoggable(Log.ERROR)) {
                val logMessage =
                    "Exception when trying to change gravity for placement " + name
                Logger.log(Log.ERROR, Logger.formatMessage(this, logMessage), e)
            }
        }
    }

    override fun hasAd(): Boolean {
        // Becomes true once any banner has been presented; nothing here sets it back to null.
        return loadedBanner != null
    }

    override fun notifyListenerWithSuccessfulLoad(
        placement: Placement,
        adView: BannerPlacementLayout
    ) {
        // Only the have-ad listener is called; placement and adView are not used.
        haveAdListener?.onHaveAd(this)
    }

    override fun presentAd(bannerView: BannerPlacementLayout) {
        // The old banner is detached before it is destroyed, and any default image is removed
        // along with it.
        bannerFrame.removeAllViews()
        loadedBanner?.destroy()
        loadedBanner = bannerView
        // Wrap-content size keeps the banner at its own size, placed inside the fixed frame by the
        // stored gravity.
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            gravity
        )
        bannerFrame.addView(bannerView, params)
    }

    override val debugInfo: PlacementDebugInfo
        get() {
            // The inherited autoReloadIntervals is divided by 1000, and each value read through
            // bannerCache falls back to 0, an empty string, false or null when the cache or its
            // banner placement is missing.
            return PlacementDebugInfo(
                name, "AutoLoadBannerPlacement", null,
                autoReloadIntervals / 1000,
                bannerCache?.bannerPlacement?.initialDelay ?: 0,
                bannerCache?.bannerPlacement?.remainingTimeBeforeStartLoading ?: 0,
                bannerCache?.bannerPlacement?.loadedAdNames ?: "",
                bannerCache?.bannerPlacement?.provider?.isLoading
                    ?: false,
                bannerCache?.bannerPlacement?.isAdQualityActive ?: false,
                bannerCache?.bannerPlacement?.placementHistory
                    ?.toTypedArray<PlacementHistoryInfo>(),
                bannerCache?.bannerPlacement?.lastShownAd
            )
        }
}
