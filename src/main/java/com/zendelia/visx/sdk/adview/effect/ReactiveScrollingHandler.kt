/*
 * Reports the scroll state of the ad's anchor view to the ad's JavaScript through
 * mraid.visxOnScroll calls carrying the maximum scroll, the current maximum scroll, the scroll
 * position and the last delta. initReactiveScrolling is the entry point. It hands ScrollView and
 * NestedScrollView anchors to initScrollView and attaches a RecyclerScrollListener to RecyclerView
 * anchors, sending one initial call either way. For the scroll views, a view-tree listener then
 * calls dispatchScroll on each scroll change. The scroll fields live on a singleton object, so
 * every manager using it shares one set of values.
 */
package com.zendelia.visx.sdk.adview.effect

import android.app.Activity
import android.graphics.Point
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.logger.VisxLogLevel
import com.zendelia.visx.sdk.util.display.DisplayUtil

object ReactiveScrollingHandler {
    @JvmField
    var scrollBase = 0
    /**
     * Scroll position in dp from the previous dispatchScroll; it starts at 0, so the first delta
     * equals the whole current position.
     */
    @JvmField
    var lastScrollY = 0
    @JvmField
    var currentScrollY = 0
    /**
     * Change in dp between the last two dispatches; the initial calls also send it, carrying
     * whatever the last dispatch left, or 0 before any scroll.
     */
    @JvmField
    var scrollDelta = 0

    @JvmStatic
    fun dispatchScroll(manager: VisxAdSDKManager, maxScroll: Int, viewportHeight: Int) {
        // Calculate the scroll delta
        currentScrollY = DisplayUtil.pxToDp(manager.anchorView?.scrollY ?: 0, manager.context)
        scrollDelta = currentScrollY - lastScrollY
        if (manager.visxAdView != null) {
            // The second argument comes from the first child's current height, so it follows
            // content growth while maxScroll keeps the value fixed at setup; e.g. a 2400 px child
            // and an 800 px viewport give 1600 px before conversion. An anchor with no first child
            // sends nothing.
            if (manager.anchorView is ScrollView && (manager.anchorView as ScrollView).getChildAt(
                    0
                ) != null
            ) {
                manager.visxAdView?.runJavascript(
                    "mraid.visxOnScroll(${maxScroll}, ${
                        DisplayUtil.pxToDp(
                            (manager.anchorView as ScrollView).getChildAt(0).height - viewportHeight,
                            manager.context
                        )
                    }, ${DisplayUtil.pxToDp(manager.anchorView?.scrollY ?: 0, manager.context)}, $scrollDelta);"
                )
            } else if (manager.anchorView is NestedScrollView && (manager.anchorView as NestedScrollView).getChildAt(
                    0
                ) != null
            ) {
                manager.visxAdView?.runJavascript(
                    "mraid.visxOnScroll(${maxScroll}, ${
                        DisplayUtil.pxToDp(
                            (manager.anchorView as NestedScrollView).getChildAt(0).height - viewportHeight,
                            manager.context
                        )
                    }, ${DisplayUtil.pxToDp(manager.anchorView?.scrollY ?: 0, manager.context)}, $scrollDelta);"
                )
            }
        }
        // Updated even when nothing was sent, so each delta covers only the latest scroll change.
        lastScrollY = currentScrollY
    }

    @JvmStatic
    fun initReactiveScrolling(manager: VisxAdSDKManager) {
        if (manager.anchorView != null && manager.visxAdView != null) {
            val display = DisplayUtil.getDisplay(manager.context as Activity)
            val point = Point()
            display?.getRealSize(point)

            // Viewport height is the anchor's on-screen rect height in pixels and is passed on
            // unconverted; scroll views return here once set up.
            if (manager.anchorView is ScrollView || manager.anchorView is NestedScrollView) {
                val anchorViewRect = DisplayUtil.getRect(manager.anchorView!!)
                val viewportHeight = anchorViewRect.bottom - anchorViewRect.top
                initScrollView(manager, viewportHeight)
                return
            } else if (manager.anchorView is RecyclerView) {
                // The maximum scroll of a RecyclerView comes from its computed vertical scroll range
                val anchorViewRect = DisplayUtil.getRect(manager.anchorView!!)
                val viewportHeight = anchorViewRect.bottom - anchorViewRect.top
                if (manager.anchorView != null && manager.visxAdView != null) {
                    (manager.anchorView as RecyclerView).let {
                        // The scroll range minus the viewport gives the maximum scroll in pixels;
                        // at setup the initial and current values are equal, and
                        // RecyclerScrollListener receives both.
                        val elementMaxScroll =
                            it.computeVerticalScrollRange() - viewportHeight
                        val initialMaxScroll =
                            DisplayUtil.pxToDp(elementMaxScroll, manager.context)
                        val currentMaxScroll =
                            DisplayUtil.pxToDp(elementMaxScroll, manager.context)
                        manager.visxAdView?.runJavascript("mraid.visxOnScroll(${initialMaxScroll}, ${currentMaxScroll}, ${DisplayUtil.pxToDp(manager.anchorView?.scrollY ?: 0, manager.context)}, $scrollDelta);")
                        (manager.anchorView as RecyclerView).addOnScrollListener(
                            RecyclerScrollListener(
                                manager,
                                initialMaxScroll,
                                currentMaxScroll
                            )
                        )
                    }
                    VISXLog.log(
                        LogType.REMOTE_LOGGING,
                        "ReactiveScrollingHandler",
                        "VisxOnScrollEnableSuccess",
                        VisxLogLevel.INFO,
                        "initRecyclerView",
                        manager
                    )

                } else {
                    logEnableFailed(manager, "AnchorView and/or VisxAdView and/or Context is NULL", "initRecyclerView")
                }
            } else {
                // Any other anchor type gets no scroll updates; only a failure notice goes out.
                logEnableFailed(manager, "AnchorView is not instance of ScrollView nor RecyclerView", "init")
            }
        } else {
            logEnableFailed(manager, "AnchorView and/or VisxAdView and/or Context is NULL", "init")
        }
    }

    @JvmStatic
    fun initScrollView(manager: VisxAdSDKManager, viewportHeight: Int) {
        // Each failure path below returns before any JavaScript is sent or any listener is
        // registered.
        var scrollViewHeight = 0
        if (manager.anchorView != null) {
            if (manager.anchorView is ScrollView && (manager.anchorView as ScrollView).getChildAt(
                    0
                ) != null
            ) {
                scrollViewHeight = (manager.anchorView as ScrollView).getChildAt(0).height
            } else if (manager.anchorView is NestedScrollView && (manager.anchorView as NestedScrollView).getChildAt(
                    0
                ) != null
            ) {
                scrollViewHeight = (manager.anchorView as NestedScrollView).getChildAt(0).height
            } else {
                logEnableFailed(manager, "Scroll view height not obtained", "initScrollView")
                return
            }
        } else {
            logEnableFailed(manager, "Scroll view child at 0 position is NULL", "initScrollView")
            return
        }
        // The maximum scroll is fixed here once in pixels and converted to dp; the initial call
        // sends it as both its first and second arguments.
        val initialMaxScroll = scrollViewHeight - viewportHeight
        val initialMaxScrollDp = DisplayUtil.pxToDp(initialMaxScroll, manager.context)
        val currentMaxScrollDp = DisplayUtil.pxToDp(initialMaxScroll, manager.context)
        manager.visxAdView?.runJavascript(
            "mraid.visxOnScroll(${initialMaxScrollDp}, ${currentMaxScrollDp}, ${
                DisplayUtil.pxToDp(manager.anchorView?.scrollY ?: 0, manager.context)
            }, $scrollDelta);"
        )
        // Any scroll change in the anchor's view tree triggers dispatchScroll, with maxScroll
        // fixed at initialMaxScrollDp and viewportHeight still in pixels.
        manager.anchorView?.viewTreeObserver?.addOnScrollChangedListener {
            dispatchScroll(manager, initialMaxScrollDp, viewportHeight)
        }

        VISXLog.log(
            LogType.REMOTE_LOGGING,
            "ReactiveScrollingHandler",
            "VisxOnScrollEnableSuccess",
            VisxLogLevel.INFO,
            "initScrollView",
            manager
        )
    }

    /**
     * Shared failure path: prefixes the message with VisxOnScrollEnableFailed and sends it as a
     * remote notice tagged with the given method name.
     */
    @JvmStatic
    fun logEnableFailed(manager: VisxAdSDKManager, message: String, method: String) {
        VISXLog.log(
            LogType.REMOTE_LOGGING,
            "ReactiveScrollingHandler",
            "VisxOnScrollEnableFailed : $message",
            VisxLogLevel.NOTICE,
            method,
            manager
        )
    }
}
