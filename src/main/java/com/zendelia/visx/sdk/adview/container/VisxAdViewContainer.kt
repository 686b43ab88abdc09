package com.zendelia.visx.sdk.adview.container

import android.content.res.Configuration
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.adview.effect.UnderstitialHandler
import com.zendelia.visx.sdk.adview.webview.VisxAdView

/**
 * Hosts the ad view and forwards its size, orientation and lifecycle events to a single Callback.
 * setCallback must run before any of these events, since reading the unset lateinit callback
 * throws UninitializedPropertyAccessException.
 */
internal class VisxAdViewContainer(manager: VisxAdSDKManager) :
    RelativeLayout(manager.context) {

    /**
     * ad size init callBack
     */
    private lateinit var callback: Callback

    /**
     * view has initial size (just used as flag)
     */
    private var sizeInitialized: Boolean = false

    /**
     * modal viewCallback
     */
    var modalViewCallback: ModalViewCallback? = null

    /**
     * ad understitial
     */
    var understitialHandler: UnderstitialHandler? = null

    init {
        setDefaultBackground()
    }

    fun setDefaultBackground() {
        // Only fills in a background when none is set, so one applied earlier is kept.
        if (background == null) {
            setBackgroundColor(
                Color.TRANSPARENT
            )
        }
    }

    fun addCustomView(view: View?) {
        // apply custom webView
        if (view != null) {
            // A VisxAdView replaces every current child; any other view is added next to the
            // existing ones. A null view is ignored.
            if (view is VisxAdView) {
                removeAllViews()
                addView(view)
            } else {
                addView(view)
            }
        }
    }

    fun interstitialConsumed() {
        callback.interstitialConsumed()
    }

    fun onCloseExpandedAd() {
        callback.onCloseExpandedAd()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        when (newConfig.orientation) {
            // Other orientation values, such as undefined, trigger no onRotate.
            Configuration.ORIENTATION_LANDSCAPE, Configuration.ORIENTATION_PORTRAIT -> {
                callback.onRotate(
                    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        "landscape"
                    } else {
                        "portrait"
                    }
                )
            }
        }
    }

    fun onDestroy() {
        callback.onDestroy()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Only a collapse from a non-zero size to exactly 0x0 counts as a close; shrinking to
        // 0x50, for example, does not.
        if (w == 0 && h == 0 && oldw != 0 && oldh != 0) {
            callback.onClosed()
        }

        if (oldw == 0 && oldh == 0 && w != 0 && h != 0) {
            // Reports the first growth from 0x0 once per instance; a later close and regrow does
            // not report again. The flag is set before the call, so a throwing callback is not
            // retried.
            if (!sizeInitialized) {
                sizeInitialized = true
                // an unset callback fails here, outside of the guarded call
                val initCallback = callback
                // Failures inside the callback, Errors included, are logged and swallowed so they
                // never propagate out of onSizeChanged. RuntimeException is caught before
                // Exception because the more specific type must come first.
                try {
                    initCallback.onSizeInitialized(w, h)
                } catch (e: RuntimeException) {
                    Log.e(
                        "VISX_SDK --->",
                        "VIS.X SDK failed : RuntimeException.",
                        e
                    )
                } catch (e: Exception) {
                    Log.e(
                        "VISX_SDK --->",
                        "VIS.X SDK failed : Caught Exception.",
                        e
                    )
                } catch (e: Error) {
                    Log.e(
                        "VISX_SDK --->",
                        "VIS.X SDK failed : Uncaught Error.",
                        e
                    )
                }
            }
        }
    }

    fun setCallback(cb: Callback) {
        callback = cb
    }

    /**
     * callback for close event of modal view
     */
    internal interface ModalViewCallback {

        /**
         * close function
         */
        fun onClosed()
    }

    /**
     * viewCallback interface of the ad view container
     */
    internal interface Callback {

        /**
         * viewCallback has to be called if the ad view container has its initial size
         */
        fun onSizeInitialized(w: Int, h: Int)

        /**
         * viewCallback has to be called if the orientation of the ad view container has changed
         */
        fun onRotate(orientation: String)

        /**
         * viewCallback has to be called if the ad view container has been closed (size changed to zero)
         */
        fun onClosed()

        /**
         * viewCallback has to be called if the ad view container has been destroyed
         */
        fun onDestroy()

        /**
         * viewCallback has to be called to close the expanded ad
         */
        fun onCloseExpandedAd()

        /**
         * viewCallback has to be called if the interstitial ad has been consumed
         */
        fun interstitialConsumed()
    }
}
