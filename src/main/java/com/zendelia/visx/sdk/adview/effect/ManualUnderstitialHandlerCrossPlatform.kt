/*
 * Positions the ad view inside its container for a manually driven understitial effect by setting
 * the ad view's y translation. The single static entry point reads the container's visible rect
 * and window position, then picks one of three placements from percentOffScreen and parentHeight.
 * Nothing is stored between calls, so each call computes the position from scratch.
 */
package com.zendelia.visx.sdk.adview.effect

import android.graphics.Rect
import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.logger.VisxLogLevel
import com.zendelia.visx.sdk.util.display.DisplayUtil

class ManualUnderstitialHandlerCrossPlatform {
    companion object {
        @JvmStatic
        fun positionView(percentOffScreen: Double, parentHeight: Double, manager: VisxAdSDKManager) {
            val viewParent = manager.containerView

            // If the container or the ad view is missing, nothing moves and a remote notice is
            // logged instead.
            if (viewParent != null && manager.visxAdView != null) {
                val displayRect = Rect()
                viewParent.getLocalVisibleRect(displayRect)
                val heightOfDisplay = DisplayUtil.getRect(manager.containerView).bottom

                // Two pixels past the bottom of the container's visible area in its own
                // coordinates; e.g. a visible bottom of 300 gives 302.
                val displayLimit = displayRect.bottom + 2

                val positionOfParent = IntArray(2)
                manager.containerView?.getLocationInWindow(positionOfParent)
                val topOfParentY = positionOfParent[1]

                // Zero or negative percentOffScreen leaves the ad view where it is; a positive
                // parentHeight wins over the 100 check below.
                if (percentOffScreen > 0) {
                    if (parentHeight > 0) {
                        // Shift the view up by the parent height, scaled by the screen density
                        manager.visxAdView?.let { adView ->
                            val context = manager.context
                            // Without a usable context the density falls back to 1, so
                            // parentHeight is applied as raw pixels; e.g. parentHeight 120 at
                            // density 2 gives y = -240.
                            val density = if (DisplayUtil.isContextValid(context)) {
                                context.resources.displayMetrics.density
                            } else {
                                DisplayUtil.logInvalidContext("getDensity")
                                1.0f
                            }
                            adView.y = density * -parentHeight.toFloat()
                        }
                    } else if (percentOffScreen == 100.0) {
                        manager.visxAdView?.y = 0f
                    } else if (topOfParentY <= heightOfDisplay) {
                        manager.visxAdView?.let { adView ->
                            adView.y = -(adView.height - displayLimit).toFloat()
                        }
                    }
                }
            } else {
                VISXLog.log(
                    LogType.REMOTE_LOGGING,
                    "ManualUnderstitialHandlerCrossPlatform",
                    "UnderstitialEffectFailed : VisxAdViewContainer and/or VisxAdView is null",
                    VisxLogLevel.NOTICE,
                    "updateView",
                    manager
                )
            }
        }
    }
}
