/*
 * Loads a Kidoz banner view that fills its parent's width and wraps its height, and only when the
 * banner size is MultipleSizes. After KidozHelper initialization succeeds, the view is created
 * with a callback and load() is called. When the ad arrives, the callback shows the view, attaches
 * a click listener and reports the load. Of the callbacks, only load, load failure and clicks
 * reach the BannerAd listener.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup.LayoutParams
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.KidozHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Logger
import net.kidoz.ads.banner.KidozBannerAdCallback
import net.kidoz.ads.banner.KidozBannerView
import net.kidoz.sdk.KidozError

internal class KidozBanner : BannerAd() {
    private var kidozBanner: KidozBannerView? = null
    override val bannerView: View?
        get() = kidozBanner

    override var customSize: CustomSize? = null
        private set

    override fun loadInternal(
        activity: Activity, adId: String, size: BannerSize,
        collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?, waterfallId: String, gpid: String?
    ): Boolean {
        // Any other size returns false after a warning log, without notifying the listener of a
        // failure as the other early exits do.
        if (size != BannerSize.MultipleSizes) {
            if (Logger.isLoggable(Log.WARN))
                Logger.log(
                    Log.WARN,
                    Logger.formatMessage(
                        KidozBanner::class.java,
                        "Kidoz supports only config with multi-size banners. Check your network key configuration."
                    )
                )
            return false
        }
        when (val result = KidozHelper.initialize(activity, adId)) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(result.message)
                return false
            }
            is ActionResult.Success -> {
                // No-op
            }
        }
        // Width is MATCH_PARENT and height WRAP_CONTENT, so the host sizes the banner instead of a
        // fixed BannerSize.
        customSize = CustomSize(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true)
        kidozBanner = KidozBannerView(activity).apply {
            setBannerCallback(createKidozBannerAdCallback())
            setLayoutWithoutShowing()
        }
        kidozBanner?.load()
        return true
    }

    private fun createKidozBannerAdCallback() = object : KidozBannerAdCallback {

        override fun onAdLoaded() {
            // The view is shown only once an ad has loaded.
            kidozBanner?.show()
            // The click listener exists only after a load, and it reports a pause before the
            // click.
            kidozBanner?.setOnClickListener {
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }
            notifyListenerThatAdWasLoaded()
        }

        override fun onAdShown() {
            // No-op
        }

        override fun onAdFailedToLoad(error: KidozError) {
            notifyListenerThatAdFailedToLoad(error.message)
        }

        override fun onAdFailedToShow(error: KidozError) {
            // No-op
        }

        override fun onAdImpression() {
            // No-op
        }

        override fun onAdClosed() {
            // No-op
        }
    }

    /**
     * Only drops the reference; nothing is called on the view itself.
     */
    public override fun unloadInternal() {
        kidozBanner = null
    }
}
