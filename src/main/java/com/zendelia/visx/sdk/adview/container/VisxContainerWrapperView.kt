/*
 * Wraps an ad in a vertical layout that can carry an advertising label web view at the top and a
 * branding markup web view at the bottom, each filled from an HTML string. Both display methods
 * fetch or create their web view, move it to its edge, load the HTML on a later UI pass and
 * register a one-shot global layout listener. That listener reads the web view's measured height,
 * stores it in the matching height field and reports the manager's ad size plus both stored
 * heights to the action tracker. When a string is empty or "undefined", the web view is detached,
 * its height is reset to zero and the size is reported without it. The two height fields are the
 * shared state that lets each report include whichever extra part was measured before.
 */
package com.zendelia.visx.sdk.adview.container

import android.graphics.Color
import android.util.Base64
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.logger.VisxLogLevel
import java.lang.ref.WeakReference

/**
 * The manager supplies the context and the base ad width and height used in every size report.
 */
class VisxContainerWrapperView(private val manager: VisxAdSDKManager) : LinearLayout(manager.context) {

    private var advertisingLabelWebView: WebView? = null
    private var brandMarkupWebView: WebView? = null
    /**
     * Last measured branding markup height minus one, or zero once the markup is removed; it is
     * added into every reported ad height.
     */
    private var brandMarkupHeight: Int = 0
    /**
     * Last measured advertising label height minus one, or zero once the label is removed; it is
     * added into every reported ad height.
     */
    private var advertisingLabelHeight: Int = 0

    init {
        orientation = VERTICAL
        // Sets RelativeLayout params that match the parent width and wrap the height, so the
        // wrapper grows by the label and markup heights.
        layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Creates the label web view lazily and keeps the same instance across calls.
     */
    private fun getAdvertisingLabelWebView(): WebView? {
        if (advertisingLabelWebView == null) {
            advertisingLabelWebView = getWebView()
        }
        // Removing before re-adding lets repeated calls move the view to index 0 instead of
        // failing, since addView throws for a child that already has a parent.
        removeView(advertisingLabelWebView) // detach from this container
        addView(advertisingLabelWebView, 0) // attach to top
        return advertisingLabelWebView
    }

    /**
     * Creates the markup web view lazily and keeps the same instance across calls.
     */
    private fun getBrandMarkupWebView(): WebView? {
        if (brandMarkupWebView == null) {
            brandMarkupWebView = getWebView()
        }
        removeView(brandMarkupWebView) // detach from this container
        // After the removal, childCount counts only the other children, so the markup is always
        // appended as the last child.
        addView(brandMarkupWebView, childCount) // attach to bottom
        return brandMarkupWebView
    }

    /**
     * Width matches the parent and height wraps the content, so measuredHeight reflects the loaded
     * HTML.
     */
    private fun getWebView(): WebView {
        val wv = WebView(context)
        wv.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        return wv
    }

    private fun setBackgroundTransparent(webView: WebView?) {
        webView?.setBackgroundColor(Color.TRANSPARENT)
    }

    // shows the advertising label above the ad
    fun displayAdvertisingLabel(advertisingLabel: String) {
        val webView = getAdvertisingLabelWebView()
        // The literal string "undefined" is treated the same as an empty label.
        if (advertisingLabel.isNotEmpty() && advertisingLabel != "undefined") {
            webView?.visibility = View.VISIBLE
            webView?.id = 10001
            // Loading is posted so it runs on a later UI pass; the HTML is sent base64-encoded, so
            // characters such as '#' or '%' need no URL escaping for loadData.
            webView?.post { loadAdvertisingLabel(webView, Base64.encodeToString(advertisingLabel.toByteArray(), Base64.NO_PADDING)) }
            setBackgroundTransparent(webView)
            // remote log
            VISXLog.log(
                LogType.REMOTE_LOGGING,
                this@VisxContainerWrapperView::class.java.simpleName,
                "VisxMessageAboveSuccess",
                VisxLogLevel.INFO,
                "displayAdvertisingLabel",
                manager
            )

            // report height once the web view is measured
            val viewTreeObserver = webView?.viewTreeObserver
            // A dead observer throws when a listener is added, so the check avoids that failure
            // and simply skips the height report.
            if (viewTreeObserver != null && viewTreeObserver.isAlive) {
                viewTreeObserver.addOnGlobalLayoutListener(
                    MeasureAdLabelHeight(webView, this@VisxContainerWrapperView)
                )
            }
        } else {
            // The web view is detached, but the field keeps it, so a later call with a real label
            // reattaches and reuses the same instance.
            if (advertisingLabel.isEmpty() || advertisingLabel == "undefined") {
                if (advertisingLabelWebView != null) {
                    // remove webview (already attached) if not used (anymore)
                    removeView(advertisingLabelWebView)
                    // remote log
                    VISXLog.log(
                        LogType.REMOTE_LOGGING,
                        this@VisxContainerWrapperView::class.java.simpleName,
                        "VisxMessageAboveFailed : " + "WebView for AdLabel removed. Reason: AdLabel string null, empty or undefined",
                        VisxLogLevel.NOTICE,
                        "displayBrandingMarkup",
                        manager
                    )
                } else {
                    // nothing to remove
                    VISXLog.log(
                        LogType.REMOTE_LOGGING,
                        this@VisxContainerWrapperView::class.java.simpleName,
                        "VisxMessageAboveFailed : " + "WebView for AdLabel null",
                        VisxLogLevel.NOTICE,
                        "displayBrandingMarkup",
                        manager
                    )
                }

                // report ad size without the advertising label
                advertisingLabelHeight = 0
                // With an ad height of 250 and a stored markup height of 49, this reports a height
                // of 299, which leaves the label out.
                manager.actionTracker.onAdSizeChanged(manager.adWidth, manager.adHeight + brandMarkupHeight)
            } else {
                webView?.visibility = View.GONE
                advertisingLabelWebView = null
                // remote log
                VISXLog.log(
                    LogType.REMOTE_LOGGING,
                    this@VisxContainerWrapperView::class.java.simpleName,
                    "VisxMessageAboveFailed : " + "WebView for AdLabel not created. Reason: AdLabel string null, empty or undefined",
                    VisxLogLevel.NOTICE,
                    "displayBrandingMarkup",
                    manager
                )
            }
        }
    }

    // shows the branding markup below the ad
    fun displayBrandMarkup(brandMarkupHTML: String) {
        val webView = getBrandMarkupWebView()
        if (brandMarkupHTML.isNotEmpty() && brandMarkupHTML != "undefined") {
            webView?.visibility = View.VISIBLE
            webView?.id = 10002
            // Posted for the same reason as the label: loading happens on a later UI pass, with
            // the HTML passed as base64.
            webView?.post { loadBrandMarkup(webView, Base64.encodeToString(brandMarkupHTML.toByteArray(), Base64.NO_PADDING)) }
            setBackgroundTransparent(webView)
            // remote log
            VISXLog.log(
                LogType.REMOTE_LOGGING,
                this@VisxContainerWrapperView::class.java.simpleName,
                "VisxMessageBelowSuccess",
                VisxLogLevel.DEBUG,
                "displayBrandingMarkup",
                manager
            )

            // report height once the web view is measured
            val viewTreeObserver = webView?.viewTreeObserver
            // Same liveness check as for the label before the one-shot measuring listener is
            // added.
            if (viewTreeObserver != null && viewTreeObserver.isAlive) {
                viewTreeObserver.addOnGlobalLayoutListener(
                    MeasureBrandedMarkupHeight(webView, this@VisxContainerWrapperView)
                )
            }
        } else {
            if (brandMarkupHTML.isNotEmpty() && brandMarkupHTML != "undefined") {
                webView?.visibility = View.GONE
                brandMarkupWebView = null
                // remote log
                VISXLog.log(
                    LogType.REMOTE_LOGGING,
                    this@VisxContainerWrapperView::class.java.simpleName,
                    "VisxMessageBelowFailed : " + "WebView for Branding markup not created. Reason: BrandingMarkup string null, empty or undefined",
                    VisxLogLevel.NOTICE,
                    "displayAdvertisingLabel",
                    manager
                )
            } else {
                // The markup is detached but kept in the field, so a later call with real markup
                // can reattach it.
                if (brandMarkupWebView != null) {
                    // remove webview (already attached) if not used (anymore)
                    removeView(brandMarkupWebView)
                    // remote log
                    VISXLog.log(
                        LogType.REMOTE_LOGGING,
                        this@VisxContainerWrapperView::class.java.simpleName,
                        "VisxMessageBelowFailed : " + "WebView for Branding markup removed. Reason: BrandingMarkup string null, empty or undefined",
                        VisxLogLevel.NOTICE,
                        "displayAdvertisingLabel",
                        manager
                    )
                } else {
                    // nothing to remove
                    VISXLog.log(
                        LogType.REMOTE_LOGGING,
                        this@VisxContainerWrapperView::class.java.simpleName,
                        "VisxMessageBelowFailed : " + "WebView for Branding markup null",
                        VisxLogLevel.NOTICE,
                        "displayAdvertisingLabel",
                        manager
                    )
                }

                // report ad size without the branding markup
                brandMarkupHeight = 0
                // With an ad height of 250 and a label height of 29, this reports 279 without the
                // markup.
                manager.actionTracker.onAdSizeChanged(manager.adWidth, manager.adHeight + advertisingLabelHeight)
            }
        }
    }

    /**
     * after branding markup height changed i.e. from 0 to X,
     * it reports the new ad size
     */
    private class MeasureBrandedMarkupHeight(
        private val webView: WebView?,
        containerView: VisxContainerWrapperView?
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * A weak reference stops the listener, which the web view's observer holds, from keeping
         * the wrapper alive on its own.
         */
        private var container: WeakReference<VisxContainerWrapperView>? = WeakReference<VisxContainerWrapperView>(containerView)

        /**
         * When the wrapper has already been collected, the listener only unregisters itself and
         * reports nothing.
         */
        override fun onGlobalLayout() {
            val containerView = container?.get()

            // Cleared and unregistered on the first call, so only the first global layout reports
            // a height.
            container = null
            webView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            if (containerView != null) {
                val h = webView?.measuredHeight
                VISXLog.log(
                    LogType.REMOTE_LOGGING,
                    this@MeasureBrandedMarkupHeight::class.java.simpleName,
                    "BrandingMarkupHeight -> $h",
                    VisxLogLevel.DEBUG,
                    "Call onAdSizeChanged",
                    containerView.manager
                )

                // The stored value is the measured height minus one, for example a measured 50
                // stores 49. With an ad height of 250 and no label, the report is 250 + 0 + 49 =
                // 299.
                containerView.brandMarkupHeight = h!!.minus(1)
                containerView.manager.actionTracker.onAdSizeChanged(
                    containerView.manager.adWidth,
                    containerView.manager.adHeight + containerView.advertisingLabelHeight + containerView.brandMarkupHeight
                )
            }
        }
    }

    /**
     * after advertising label height changed i.e. from 0 to X,
     * it reports the new ad size
     */
    private class MeasureAdLabelHeight(
        private val webView: WebView?,
        containerView: VisxContainerWrapperView?
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Holds the wrapper weakly for the same reason as the markup listener.
         */
        private var container: WeakReference<VisxContainerWrapperView>? = WeakReference<VisxContainerWrapperView>(containerView)

        override fun onGlobalLayout() {
            val containerView = container?.get()
            // Cleared and unregistered on the first call, so only the first global layout reports
            // a height.
            container = null
            webView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            if (containerView != null) {
                val h = webView?.measuredHeight
                VISXLog.log(
                    LogType.REMOTE_LOGGING,
                    this@MeasureAdLabelHeight::class.java.simpleName,
                    "AdLabelHeight -> $h",
                    VisxLogLevel.DEBUG,
                    "Call onAdSizeChanged",
                    containerView.manager
                )

                // For example, a measured 30 stores 29. If the markup was already stored as 49 and
                // the ad height is 250, the report is 250 + 29 + 49 = 328. Whichever listener
                // fires second reports the sum of both heights.
                containerView.advertisingLabelHeight = h!!.minus(1)
                containerView.manager.actionTracker.onAdSizeChanged(
                    containerView.manager.adWidth,
                    containerView.manager.adHeight + containerView.advertisingLabelHeight + containerView.brandMarkupHeight
                )
            }
        }
    }

    /**
     * Helpers that hand already encoded HTML to a web view; both are called only from the posted
     * runnables above.
     */
    companion object {
        private fun loadBrandMarkup(view: WebView, brandMarkupEncodedData: String) {
            // The "base64" encoding argument tells loadData to decode the data before rendering it
            // as text/html.
            view.loadData(brandMarkupEncodedData, "text/html", "base64")
        }

        private fun loadAdvertisingLabel(view: WebView, advertisingLabelEncodedData: String) {
            // Works the same way as loadBrandMarkup; only the target web view differs.
            view.loadData(advertisingLabelEncodedData, "text/html", "base64")
        }
    }
}
