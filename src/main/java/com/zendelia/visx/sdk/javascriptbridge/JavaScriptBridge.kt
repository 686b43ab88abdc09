/*
 * Exposes native methods to the ad creative's JavaScript through WebView's @JavascriptInterface,
 * and turns MRAID and vendor calls into actions on the shared VisxAdSDKManager. Most entry points
 * first check the `active` flag, which destroy() clears, and many also need the ad view or
 * activity; when a check fails they log a warning and do nothing else. Some calls depend on
 * earlier ones through state kept here. setResizeProperties creates the ResizeHandler that
 * resize() and close() use. setExpandProperties sets the customClose flag that decides
 * close-button visibility. getMaxSize records the limits that visxSetPlacementDimension checks.
 * setExitApplicationAlertData decides whether openInBrowser goes through the alert path. View
 * changes are posted to the UI or main thread through the companion helpers.
 */
package com.zendelia.visx.sdk.javascriptbridge

import android.content.Intent
import android.graphics.Point
import android.util.Log
import android.util.Size
import android.view.Display
import android.view.ViewGroup
import android.webkit.JavascriptInterface

import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.adview.effect.CompanionHandler
import com.zendelia.visx.sdk.adview.effect.ReactiveScrollingHandler
import com.zendelia.visx.sdk.adview.effect.StickyHandler
import com.zendelia.visx.sdk.adview.modal.VisxLandingPageModal
import com.zendelia.visx.sdk.adview.webview.VisxAdView
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.logger.VisxLogLevel
import com.zendelia.visx.sdk.mraid.BrowserHandler
import com.zendelia.visx.sdk.mraid.ExpandHandler
import com.zendelia.visx.sdk.mraid.PlayVideoHandler
import com.zendelia.visx.sdk.mraid.ResizeHandler
import com.zendelia.visx.sdk.mraid.UnloadHandler
import com.zendelia.visx.sdk.mraid.calendar.CalendarHandler
import com.zendelia.visx.sdk.mraid.close.CloseEventRegion
import com.zendelia.visx.sdk.mraid.close.CloseHandler
import com.zendelia.visx.sdk.mraid.nativefeature.NativeFeatureUtil
import com.zendelia.visx.sdk.mraid.orientation.OrientationHandler
import com.zendelia.visx.sdk.mraid.properties.EnhancedMraidProperties
import com.zendelia.visx.sdk.mraid.properties.MraidProperties
import com.zendelia.visx.sdk.mraid.storepicture.StorePictureHandler
import com.zendelia.visx.sdk.util.Convert
import com.zendelia.visx.sdk.util.CreativeSizeModifier
import com.zendelia.visx.sdk.util.JSONEnv
import com.zendelia.visx.sdk.util.LocationHelper
import com.zendelia.visx.sdk.util.display.DisplayUtil
import com.zendelia.visx.sdk.util.display.ReDraw
import com.zendelia.visx.sdk.util.display.SizeManager
import com.zendelia.visx.sdk.util.media.MediaVolumeHelper

/**
 * JavaScriptBridge class between native Android code and MRAID
 * javascript code.
 *
 * Handles all action sent from the javascript side
 *
 */
class JavaScriptBridge(val adManager: VisxAdSDKManager) : JavaScriptBridgeInterface {

    /**
     * Bridge-side helper shared across calls; visxSetPlacementDimension keeps the last reported
     * viewport size in it. setHandler swaps in another instance, so later size comparisons use
     * whatever that instance holds.
     */
    private var bridgeHandler = VisxBridgeHandler()
    /**
     * Created on the first visxShowBrandedTakeoverSticky call and reused after that, so the html,
     * width and height of later calls are not used. visxRefreshPlacement sets it available again.
     */
    var companionHandler: CompanionHandler? = null
    /**
     * Stays null until setResizeProperties gets valid arguments. resize() and the RESIZED branch
     * of close() only log a message while it is null.
     */
    private var resizeHandler: ResizeHandler? = null

    /**
     * Set false only by destroy(), and nothing here sets it back to true. Most entry points check
     * it, but visxCloseSticky, visxSetStickyProperties and visxToSticky do not.
     */
    private var active = true
    /**
     * Copies useCustomClose from the last setExpandProperties call. applyCloseButtonPosition shows
     * the native close button only while this is false.
     */
    private var customClose = false

    // getMaxHeight(), getMaxWidth() saves value, and on setPlacementDimension check if set value fits within max values
    private var maxWidth = 0
    /**
     * Both are in dp and stay 0 until getMaxSize runs. Until then any positive width and height
     * passed to visxSetPlacementDimension counts as a max-size violation.
     */
    private var maxHeight = 0

    /**
     * Set by setExitApplicationAlertData and cleared by it or by deactivateAlertData. While it is
     * non-null, openInBrowser uses the BrowserHandler overload that takes the alert data.
     */
    private var exitAlertData: EnhancedMraidProperties.AlertData? = null

    /**
     * Filled only by a non-empty call to setLandingPageURLs. An empty or null argument keeps the
     * previous list, and the value is null before any valid call.
     */
    private var landingPageUrls: List<String>? = null

    fun getHandler(): VisxBridgeHandler = bridgeHandler

    fun setHandler(handler: VisxBridgeHandler) {
        bridgeHandler = handler
    }

    fun isActive(): Boolean = active

    fun getMaxWidth(): Int = maxWidth

    fun getMaxHeight(): Int = maxHeight

    fun getLandingPageURLs(): List<String>? = landingPageUrls

    @JavascriptInterface
    override fun openInBrowser(url: String?) {
        // Null is turned into "", so one isNotEmpty check rejects both a null URL and an empty
        // one.
        val urlString = url ?: ""
        if (active && urlString.isNotEmpty()) {
            // The local copy gives the null check below a smart cast and keeps the checked value
            // and the passed value the same.
            val alertData = exitAlertData
            // Click and close are sent to both trackers before BrowserHandler is called, and they
            // are not sent when the URL is rejected.
            adManager.tracker.onAdClicked()
            adManager.nativeTracker.onAdClicked()
            adManager.nativeTracker.onAdClosed()
            if (alertData != null) {
                BrowserHandler.openInBrowser(adManager, alertData, urlString, true)
            } else {
                BrowserHandler.openInBrowser(adManager, urlString, true)
            }
        } else {
            Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.openInBrowser() are not valid")
        }
    }

    @JavascriptInterface
    fun open(url: String?) {
        // Same behaviour as openInBrowser, which checks `active` again. This wrapper only changes
        // how the inactive case is logged: remote console logging here instead of Log.w.
        if (active) {
            openInBrowser(url)
        } else {
            VISXLog.log(
                LogType.CONSOLE_REMOTE_LOGGING,
                "JavaScriptBridge",
                "MraidOpenFailed  Additional info:  JavaScriptBridge is not active",
                VisxLogLevel.DEBUG,
                "open()",
                adManager
            )
        }
    }

    @JavascriptInterface
    override fun close() {
        // Needs an active bridge, an ad view and a close button layout. If any is missing, nothing
        // is closed and auto refresh keeps running.
        if (active && adManager.visxAdView != null && adManager.closeButtonLayout != null) {
            // Read once, so the RESIZED branch checks and uses the same value.
            val resizeHandlerRef: ResizeHandler? = resizeHandler

            // A HIDDEN ad counts as already closed. The creative gets a warning, but auto refresh
            // is still stopped below.
            if (adManager.mraidState == MraidProperties.State.HIDDEN) {
                adManager.visxAdView?.reportWarning("Ad already closed", "mraid.close()")
            } else {
                // Interstitials send "will be closed" and the native close event before the
                // state-specific close work runs.
                if (adManager.isInterstitial) {
                    adManager.tracker.onInterstitialWillBeClosed()
                    adManager.nativeTracker.onInterstitialWillBeClosed()
                    adManager.nativeTracker.onAdClosed()
                }

                // EXPANDED collapses through ExpandHandler. RESIZED closes through the
                // ResizeHandler from setResizeProperties. DEFAULT pauses the manager and closes
                // the whole ad. Any other state falls through with no close action.
                when (adManager.mraidState) {
                    MraidProperties.State.EXPANDED -> ExpandHandler.performExpandClose(adManager)
                    MraidProperties.State.RESIZED -> if (resizeHandlerRef != null) {
                        resizeHandlerRef.close()
                    } else {
                        Log.w("VISX_SDK --->", "ResizeHandler is null")
                    }
                    MraidProperties.State.DEFAULT -> {
                        adManager.pause()
                        CloseHandler.closeAd(adManager)
                    }
                    else -> {
                    }
                }
            }
            // Runs for every close that passes the first check, including the HIDDEN warning case.
            adManager.stopAutoRefresh()
        } else {
            Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.close() are not valid")
        }
    }

    @JavascriptInterface
    override fun createCalendarEvent(eventId: String?, description: String?, location: String?, summary: String?,
                                     start: String?, end: String?, status: String?, transparency: String?, recurrence: String?, reminder: String?) {
        // Each nullable argument becomes "", so CalendarHandler always gets non-null strings. The
        // handler is built for its side effects, and the instance is not kept.
        val eventIdString = eventId ?: ""
        val descriptionString = description ?: ""
        val locationString = location ?: ""
        val summaryString = summary ?: ""
        val startString = start ?: ""
        val endString = end ?: ""
        val statusString = status ?: ""
        val transparencyString = transparency ?: ""
        val recurrenceString = recurrence ?: ""
        val reminderString = reminder ?: ""

        // Only the bridge state and the ad view are checked here. Whether the event fields are
        // valid is left to CalendarHandler.
        if (active && adManager.visxAdView != null) {
            CalendarHandler(
                adManager, eventIdString, descriptionString, locationString, summaryString, startString, endString,
                statusString, transparencyString, recurrenceString, reminderString
            )
        } else {
            VISXLog.log(
                LogType.REMOTE_LOGGING,
                "JavaScriptBridge",
                "MraidCreateCalenderFailed : JavaScriptBridge is not active OR some or all properties for mraid.createCalendarEvent() are not valid",
                VisxLogLevel.INFO,
                "createCalendarEvent",
                adManager
            )
        }
    }

    @JavascriptInterface
    override fun expand() {
        if (active) {
            val webView: VisxAdView? = adManager.visxAdView
            val resizeHandlerReference: ResizeHandler? = resizeHandler
            // Read once, so the condition and the failure branches below use the same snapshot.
            val stickyActive = adManager.isSticky
            val interstitialActive = adManager.isInterstitial
            // Only inline ads that are not universal, interstitial or sticky can expand, and only
            // when not already EXPANDED or HIDDEN. For example, a RESIZED inline ad can expand,
            // and the current ResizeHandler is passed along.
            if (!interstitialActive &&
                !adManager.isUniversal() &&
                !stickyActive &&
                (adManager.mraidState != MraidProperties.State.EXPANDED) &&
                (adManager.mraidState != MraidProperties.State.HIDDEN)
            ) {
                // Auto refresh stops before expansion, so a refresh does not replace the expanded
                // creative.
                adManager.stopAutoRefresh()
                ExpandHandler.expand(adManager, webView, resizeHandlerReference)
            } else {
                // Reasons are checked in a fixed order: universal, interstitial, sticky, then
                // state. An ad that is both universal and sticky reports only the universal
                // reason.
                if (adManager.isUniversal()) {
                    ExpandHandler.reportExpandFailure(adManager, "Cannot expand due to Ad is universal")
                    adManager.visxAdView?.reportWarning(
                        "Expand is not supported for Universal Creative",
                        "mraid.expand()"
                    )
                } else if (interstitialActive) {
                    ExpandHandler.reportExpandFailure(adManager, "Cannot expand due to Ad is interstitial")
                    adManager.visxAdView?.reportWarning(
                        "Expand is not supported for Interstitial Creative",
                        "mraid.expand()"
                    )
                } else if (stickyActive) {
                    ExpandHandler.reportExpandFailure(adManager, "Cannot expand due to Ad is sticky")
                    adManager.visxAdView?.reportWarning(
                        "Expand is not supported for Sticky creative",
                        "mraid.expand()"
                    )
                } else {
                    // Reached only when the ad type allows expansion and the state is EXPANDED or
                    // HIDDEN. No warning goes to the creative here, only the failure report.
                    ExpandHandler.reportExpandFailure(adManager, "Cannot expand due to: Ad is already expanded or ad is closed")
                }
            }
        } else {
            VISXLog.log(
                LogType.REMOTE_LOGGING,
                "JavaScriptBridge",
                "MraidExpandFailed Error: JavaScriptBridge is not active",
                VisxLogLevel.NOTICE,
                "expand",
                adManager
            )
        }
    }

    @JavascriptInterface
    override fun getAbsoluteScreenSize(absoluteScreenSize: String?): String? {
        if (active) {
            // Returns the caller's own argument unchanged; nothing about the screen is measured
            // here.
            return absoluteScreenSize
        } else {
            Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.getAbsoluteScreenSize() are not valid")
        }
        // When inactive this returns "", not null, so the page always gets a string back.
        return ""
    }

    /**
     * Returns the orientation of the activity (in which the ad is displayed) as a JSON String.
     *
     * @return the orientation of the activity (in which the ad is displayed) as a JSON String.
     */
    @JavascriptInterface
    fun getCurrentAppOrientation(): String {
        // Builds the JSON by hand, and "locked" is always false. An inactive bridge returns "",
        // which is not valid JSON.
        return if (active) {
            "{\"orientation\":\"" + OrientationHandler.getOrientation(adManager.getContext()) + "\", \"locked\": false}"
        } else {
            Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR visxAdManager for mraid.getCurrentAppOrientation() is null")
            ""
        }
    }

    /**
     * Returns the rectangle position and dimensions of the ad as a JSON String.
     *
     * @return the rectangle position and dimensions of the ad as a JSON String.
     */
    @JavascriptInterface
    override fun getCurrentPosition(): String {
        // getAdPosition and getAdSize are each called twice, once per field. The result looks like
        // { "x" : 0 , "y" : 120 , "width" : 320 , "height" : 50 }, and "" is returned when the
        // view or container is missing.
        return if (active && adManager.visxAdView != null && adManager.adContainer != null) {
            ("{ \"x\" : " + DisplayUtil.getAdPosition(adManager).x.toString() + " , " +
                    "\"y\" : " + DisplayUtil.getAdPosition(adManager).y.toString() + " , " +
                    "\"width\" : " + DisplayUtil.getAdSize(adManager).width.toString() + " , " +
                    "\"height\" : " + DisplayUtil.getAdSize(adManager).height.toString() + " }")
        } else {
            Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.getCurrentPosition() are not valid")
            ""
        }
    }

    /**
     * Returns the location properties as a JSON String
     *
     * @return the location properties as a JSON String, or "-1" if no location is available
     */
    @JavascriptInterface
    fun getLocation(): String {
        return if (active) {
            // A location is reported only when hasLocation is set and neither coordinate equals
            // -999.9. Otherwise the string "-1" is returned, as opposed to the "" of an inactive
            // bridge. "ipservice" is always -1.
            if (LocationHelper.hasLocation && LocationHelper.latitude != -999.9 && LocationHelper.longitude != -999.9) {
                ("{\"lat\":" + LocationHelper.latitude + ", \"lon\": " + LocationHelper.longitude + ", " +
                        "\"type\": \"" + LocationHelper.locationType + "\", \"accuracy\": " + LocationHelper.accuracy + ", " +
                        "\"lastfix\": " + LocationHelper.lastFix + ", " +
                        "\"ipservice\": -1}")
            } else {
                "-1"
            }
        } else {
            Log.w("VISX_SDK --->", "JavaScriptBridge is not active for mraid.getLocation()")
            ""
        }
    }

    @JavascriptInterface
    override fun getMaxSize(): String {
        // Besides returning the JSON, this updates maxWidth and maxHeight.
        // visxSetPlacementDimension depends on that, so the creative should call getMaxSize first.
        if (active) {
            var maxSize: Size
            // Mediation branch: this overwrites adWidth and adHeight with the mediation values,
            // applies the mediation size, and records API_RAW as the placement's
            // actualSizeModifier. The max size is the mediation size converted from px to dp.
            if (adManager.useMediationSize) {
                // Case Mediation
                adManager.adWidth = adManager.mediationWidth
                adManager.adHeight = adManager.mediationHeight

                SizeManager.applyMediationSize(adManager)

                maxWidth = DisplayUtil.pxToDp(adManager.mediationWidth, adManager.getContext())
                maxHeight = DisplayUtil.pxToDp(adManager.mediationHeight, adManager.getContext())

                adManager.jsonEnv.put(JSONEnv.Category.PLACEMENT, "actualSizeModifier", CreativeSizeModifier.API_RAW.name)
            } else {
                // Without mediation, the size measured by DisplayUtil is converted from px to dp.
                maxSize = DisplayUtil.getMaxSize(adManager)

                maxWidth = DisplayUtil.pxToDp(maxSize.width, adManager.getContext())

                // -1 means no fixed height. Any other fixedMaxHeight is used as is, with no
                // px-to-dp conversion. With fixedMaxHeight 250 the height is always 250, whatever
                // the screen.
                maxHeight = if (adManager.fixedMaxHeight == -1) {
                    DisplayUtil.pxToDp(maxSize.height, adManager.getContext())
                } else {
                    adManager.fixedMaxHeight
                }
            }
            // maxSize is reused for the dp values, so the JSON reports what was just stored, for
            // example {"width":360, "height": 640}.
            maxSize = Size(maxWidth, maxHeight)
            return ("{" + "\"width\":" + maxSize.width + ", \"height\": " + maxSize.height + "}")
        } else {
            Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.getMaxSize() are not valid")
            return ""
        }
    }

    @JavascriptInterface
    override fun getScreenSize(): String {
        return if (active && adManager.getActivity() != null) {
            // getRealSize gives the full display size, including areas that system decorations may
            // cover. If no Display is found, the Point stays 0,0 and the result is {"width":0,
            // "height": 0}.
            val display: Display? = DisplayUtil.getDisplay(adManager.getActivity()!!)
            val size = Point()
            display?.getRealSize(size)
            // Converted to dp so the values use the same unit as getMaxSize.
            size.x = DisplayUtil.pxToDp(size.x, adManager.getContext())
            size.y = DisplayUtil.pxToDp(size.y, adManager.getContext())
            ("{" + "\"width\":" + size.x + ", \"height\": " + size.y + "}")
        } else {
            Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR Provided Activity via Context is null")
            ""
        }
    }

    /**
     * Initialize the audio volume change event
     */
    @JavascriptInterface
    fun initAudioVolumeChange() {
        // The volume is not returned. It is pushed into the page by calling
        // mraid.audioVolumeChange, so the creative gets it through that callback.
        if (active && adManager.visxAdView != null) {
            val webViewRef = adManager.visxAdView

            val context = adManager.visxAdView!!.getContext()
            val volume = MediaVolumeHelper.getVolume(context, adManager)

            webViewRef?.runJavascript("mraid.audioVolumeChange($volume);")
        } else {
            Log.w("VISX_SDK --->", "JavaScriptBridge is not active for mraid.initAudioVolumeChangeEvent()")
        }
    }

    @JavascriptInterface
    fun logMessage(message: String?) {
        if (active) {
            Log.v("JavaScriptBridge", "HAGANQ = $message")
        } else {
            Log.v("JavaScriptBridge", "JavaScriptBridge is not active for mraid.logMessage()")
        }
    }

    @JavascriptInterface
    override fun openInAppView(url: String?) {
        if (active && (url?.length ?: 0) > 0) {
            val launchUrl: String =
                if (url!!.startsWith("https://")) {
                    url
                } else if (url.startsWith("//")) {
                    "https:$url"
                } else {
                    VISXLog.warn("Provided url does not start with https:// or // -> $url")
                    return
                }

            // Click tracking happens only after the URL is accepted.
            adManager.tracker.onAdClicked()
            adManager.nativeTracker.onAdClicked()
            // Interstitials are reported as closing, and the placement collapses through
            // handlePlacementClose before the landing page starts.
            if (adManager.isInterstitial) {
                adManager.tracker.onInterstitialWillBeClosed()
                adManager.nativeTracker.onInterstitialWillBeClosed()
                handlePlacementClose(adManager)
            }

            val context = adManager.getContext()
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the manager's context is not an
            // Activity. A failed launch is only logged, and the landing-page-opened events below
            // still fire.
            try {
                val intent = Intent(context, VisxLandingPageModal::class.java)
                intent.putExtra("url_key", launchUrl)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            } catch (e: Exception) {
                Log.d("VISX_SDK --->", "VisxLandingPageModal start failed. ", e)
            }
            adManager.tracker.onLandingPageOpened(false)
            adManager.nativeTracker.onLandingPageOpened(false)

            // The close button layout is shrunk to 0x0 on the UI thread, because
            // JavascriptInterface calls arrive on a WebView background thread and views must be
            // changed on the UI thread.
            adManager.getActivity()?.runOnUiThread { resetCloseButtonSize(this) }
        } else {
            Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.openInAppView() are not valid")
        }
    }

    @JavascriptInterface
    override fun playVideo(uri: String?) {
        if (active) {
            // The uri goes to PlayVideoHandler unchanged, even when null.
            PlayVideoHandler.playVideo(adManager, uri)
        } else {
            VISXLog.log(
                LogType.REMOTE_LOGGING,
                "JavaScriptBridge",
                "MraidPlayVideoFailed : JavaScriptBridge is not active OR " +
                        "visxAdManager for mraid.playVideo() is null",
                VisxLogLevel.INFO,
                "createCalendarEvent",
                adManager
            )
        }
    }

    /**
     * Resizes the ad with the ResizeHandler created by mraid.setResizeProperties()
     */
    @JavascriptInterface
    override fun resize() {
        // Inactive, interstitial, universal and sticky placements are all rejected with the same
        // message. The warning reaches the creative only if the ad view exists.
        if (!active ||
            adManager.isInterstitial ||
            adManager.isUniversal() ||
            adManager.isSticky
        ) {
            VISXLog.log(
                LogType.REMOTE_LOGGING,
                "JavaScriptBridge",
                "MraidResizeFailed Error: " +
                        "Resize is not possible, Ad is Interstitial, Universal or Sticky",
                VisxLogLevel.NOTICE,
                "resize",
                adManager
            )

            adManager.visxAdView?.reportWarning(
                "Resize is not possible, Ad is Interstitial, Universal or Sticky",
                "mraid.resize()"
            )
        } else {
            // resize() only applies properties stored earlier. With no prior successful
            // setResizeProperties, it just logs a hint to call that first.
            val resizeHandlerRef = resizeHandler
            if (resizeHandlerRef != null) {
                resizeHandlerRef.resize()
            } else {
                VISXLog.log(
                    LogType.REMOTE_LOGGING,
                    "JavaScriptBridge",
                    "MraidResizeFailed Error: ResizeHandler not initialized. First use mraid.setResizeProperties, then call mraid.resize()",
                    VisxLogLevel.NOTICE,
                    "resize",
                    adManager
                )
            }
        }
    }

    @JavascriptInterface
    override fun setCloseButtonPosition(pos: String?) {
        // The region and visibility are worked out in applyCloseButtonPosition from the manager's
        // current close region and ad view. That work is posted to the UI thread because it
        // changes views.
        if (active && adManager.getActivity() != null) {
            adManager.getActivity()?.runOnUiThread { applyCloseButtonPosition(this) }
        } else {
            Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.setCloseButtonPosition() are not valid")
        }
    }

    @JavascriptInterface
    override fun setExitApplicationAlertData(activeFlag: String?, title: String?, text: String?, cancelText: String?, okText: String?) {
        if (active) {
            // Only "true" or "1" turns the alert on. Any other value, including null, clears alert
            // data stored earlier. The constructor takes okText before cancelText, which differs
            // from the parameter order.
            exitAlertData = if (activeFlag == "true" || activeFlag == "1") {
                EnhancedMraidProperties.AlertData(
                    title ?: "",
                    text ?: "",
                    okText ?: "",
                    cancelText ?: ""
                )
            } else {
                null
            }
        } else {
            Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR visxAdManager for mraid.setExitApplicationAlertData() is not valid")
        }
    }

    /**
     * Sets the property for the ExpandHandler
     * @param width width of the expanded ad
     * @param height height of the expanded ad
     * @param useCustomClose "true" or "1" if the creative provides its own close button
     */
    @JavascriptInterface
    override fun setExpandProperties(width: String?, height: String?, useCustomClose: String?) {
        if (active) {
            // Only "true" or "1" counts as custom close. A null or other value stores false.
            adManager.expandProperties = MraidProperties.ExpandProperties(
                Convert.toInt(width),
                Convert.toInt(height),
                useCustomClose == "true" || useCustomClose == "1"
            )
            // Read back from the stored properties, so the flag applyCloseButtonPosition uses
            // always matches adManager.expandProperties.
            customClose = adManager.expandProperties?.useCustomClose ?: false

            // A missing flag is only logged remotely; the properties are still stored with
            // useCustomClose false.
            if (useCustomClose.isNullOrEmpty()) {
                VISXLog.log(
                    LogType.REMOTE_LOGGING,
                    "JavaScriptBridge",
                    "MraidCustomCloseFailed",
                    VisxLogLevel.DEBUG,
                    "setExpandProperties",
                    adManager
                )
            }
        } else {
            Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.setExpandProperties() are not valid")
        }
    }

    @JavascriptInterface
    fun setLandingPageURLs(urlList: String?) {
        if (active && !urlList.isNullOrEmpty()) {
            // Splits on the literal pipe with no limit, so "a|b|c" gives three URLs. Empty
            // segments are kept: "a||b" gives "a", "" and "b".
            landingPageUrls = Regex("\\|")
                .split(urlList, 0)
                .toTypedArray().toList()
        }
    }

    @JavascriptInterface
    override fun setOrientationProperties(allowOrientationChange: String?, forceOrientation: String?) {
        // Needs an orientation handler. Both properties are stored, but they are applied right
        // away only when the handler is enabled.
        if (active && adManager.orientationPropertyHandler != null) {
            // Only "true" or "1" allows orientation changes; null or any other value forbids them.
            val boolOrientation = (allowOrientationChange == "true" || allowOrientationChange == "1")
            adManager.orientationPropertyHandler?.let {
                it.allowOrientationChange = boolOrientation
                it.forceOrientation = forceOrientation
                if (it.isEnabled) {
                    it.applyOrientation()
                }
            }
        } else {
            Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.setOrientationProperties() are not valid")
        }
    }

    @JavascriptInterface
    override fun storePicture(url: String?) {
        if (active) {
            // Forwards to the four-argument overload with null prompt texts. That overload checks
            // `active` again and also requires the ad view.
            storePicture(url, null, null, null)
        } else {
            Log.w("VISX_SDK --->", "JavaScriptBridge is not active for mraid.storePicture()")
        }
    }

    @JavascriptInterface
    fun unload() {
        if (active) {
            UnloadHandler.unload(adManager)
        } else {
            Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR visxAdManager for mraid.unload() is null")
        }
    }

    @JavascriptInterface
    override fun useCustomClose() {
        // Custom close is not accepted through this call; the creative gets an error. The
        // customClose flag changes only through setExpandProperties.
        if (active && adManager.visxAdView != null) {
            adManager.visxAdView?.reportError("useCustomClose() is not supported by VIS.X SDK", "useCustomClose")
        }
    }

    /**
     * Clears the content of the placement
     * Do not use this anymore, use mraid.unload() instead
     */
    @Deprecated("visxClearPlacement is deprecated. Use unload()",
        ReplaceWith("unload()"))
    @JavascriptInterface
    fun visxClearPlacement() {
        // The deprecation warning is sent before the active check, so an inactive bridge still
        // warns whenever the ad view exists.
        adManager.visxAdView?.reportWarning("visxClearPlacement is deprecated use mraid.unload()", "mraid.visxClearPlacement()")
        if (active) {
            unload()
        } else {
            Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR visxAdManager for mraid.visxClearPlacement() is null")
        }
    }

    /**
     * Closes the Ad, alias for mraid.close()
     * do not use this anymore, use mraid.close() instead
     */
    @Deprecated("visxClosePlacement is deprecated. Use close()",
        ReplaceWith("close()")
    )
    @JavascriptInterface
    fun visxClosePlacement() {
        // The deprecation warning is sent before the active check; close() then applies its own
        // checks.
        adManager.visxAdView?.reportWarning("visxClosePlacement is deprecated use mraid.close()", "mraid.visxClosePlacement()")
        if (active) {
            close()
        } else {
            Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR visxAdManager for mraid.visxClosePlacement() is null")
        }
    }

    @JavascriptInterface
    fun visxCloseSticky() {
        // Unlike most entry points, there is no active check. It does nothing only when no sticky
        // handler exists.
        adManager.stickyHandler?.closeSticky()
    }

    @JavascriptInterface
    fun visxEnableOnScrollEvent() {
        if (active) {
            ReactiveScrollingHandler.initReactiveScrolling(adManager)
        } else {
            Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.visxEnableOnScrollEvent() are not valid")
        }
    }

    @JavascriptInterface
    fun visxHideBrandedTakeoverSticky(animation: String?, direction: String?) {
        if (active) {
            // The companion is shown or hidden only for inline ads in a state other than RESIZED,
            // EXPANDED or HIDDEN. Other ads are ignored without any log.
            if (adManager.mraidState != MraidProperties.State.RESIZED &&
                adManager.mraidState != MraidProperties.State.EXPANDED &&
                adManager.mraidState != MraidProperties.State.HIDDEN &&
                !adManager.isInterstitial &&
                !adManager.isSticky
            ) {
                companionHandler?.let {
                    if (it.isAvailable) {
                        // hide gets only the direction, with null turned into "".
                        it.hide(direction ?: "")
                    }
                }
            }
        } else {
            Log.w("VISX_SDK --->", "JavaScriptBridge is not active for mraid.visxHideBrandedTakeoverSticky()")
        }
    }

    @JavascriptInterface
    fun visxOnAdViewable() {
        if (active) {
            // Only the main tracker gets the viewable event; nativeTracker is not called here.
            adManager.tracker.onAdViewable()
        } else {
            Log.w("VISX_SDK --->", "JavaScriptBridge is not active for mraid.visxOnAdViewable()")
        }
    }

    /**
     * Resets the placement to its initial size and reloads it.
     * Not supported in mediation.
     **/
    @JavascriptInterface
    fun visxRefreshPlacement() {
        if (active) {
            // Mediation placements are not refreshed. The creative gets a warning instead.
            if (!adManager.isMediation) {
                adManager.stopAutoRefresh()

                // The sticky closes only when adPosition is "sticky". An empty position is treated
                // as "none", which never matches.
                if (adManager.stickyHandler != null) {
                    val positionString = if (adManager.adPosition.isEmpty()) {
                        "none"
                    } else {
                        adManager.adPosition
                    }

                    if (positionString == "sticky") {
                        if (adManager.stickyHandler != null) {
                            adManager.stickyHandler?.closeSticky()
                        }
                    }
                }

                // Size goes back to the initial values and is reported before the reload, so
                // trackers see the reset size first.
                adManager.adWidth = adManager.initialWidth
                adManager.adHeight = adManager.initialHeight

                adManager.tracker.onAdSizeChanged(adManager.initialWidth, adManager.initialHeight)

                // Position is reset to "none" before reloadPlacement, so the reloaded creative
                // starts inline.
                adManager.setAdPosition("none")
                adManager.reloadPlacement()

                // Marks the companion available again, so the branded takeover can be shown after
                // the reload.
                companionHandler?.let {
                    it.isAvailable = true
                }
            } else {
                Log.w("VISX_SDK --->", "visxRefreshPlacement not supported in mediation")
                adManager.visxAdView?.reportWarning("visxRefreshPlacement not supported in mediation", "mraid.visxRefreshPlacement()")
            }
        } else {
            Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR visxAdManager for mraid.visxRefreshPlacement() is null")
        }
    }

    /**
     * Sets the web view and viewport dimensions of the placement and reports
     * size changes to the trackers
     **/
    @JavascriptInterface
    fun visxSetPlacementDimension(
        webViewWidth: String?,
        webViewHeight: String?,
        viewportWidth: String?,
        viewportHeight: String?,
    ) {
        if (!active || adManager.visxAdView == null) {
            Log.v("JavaScriptBridge", "JavaScriptBridge is not active OR some or all properties for mraid.visxSetPlacementDimension() are not valid")
        } else {
            val handler = bridgeHandler
            // Null is treated as "0", which passes the check below. An empty string fails it and
            // ends in the error branch.
            val webViewWidthString = webViewWidth ?: "0"
            val webViewHeightString = webViewHeight ?: "0"
            val viewportWidthString = viewportWidth ?: "0"
            val viewportHeightString = viewportHeight ?: "0"

            // Each value must fully match an optional minus followed by digits. "320" and "-5"
            // pass; "320px", "12.5" and "" fail. Any failure is reported as a null-parameter
            // error, even for text that was present but not a number.
            if (webViewWidthString.isNotEmpty() && Regex("-?[0-9]\\d*|0").matches(webViewWidthString) &&
                webViewHeightString.isNotEmpty() && Regex("-?[0-9]\\d*|0").matches(webViewHeightString) &&
                viewportWidthString.isNotEmpty() && Regex("-?[0-9]\\d*|0").matches(viewportWidthString) &&
                viewportHeightString.isNotEmpty() && Regex("-?[0-9]\\d*|0").matches(viewportHeightString)
            ) {
                adManager.adWidth = Convert.toInt(webViewWidthString)
                adManager.adHeight = Convert.toInt(webViewHeightString)
                adManager.adHeight = Convert.toInt(viewportHeightString)
                adManager.adWidth = Convert.toInt(viewportWidthString)

                // A violation needs both the height and the width to exceed the max values from
                // getMaxSize, from either source. With a max of 320x250, a 300x600 call exceeds
                // only the height and is not logged. A violation is only logged; the dimensions
                // are still applied.
                if ((adManager.adHeight > getMaxHeight() || Convert.toInt(webViewHeightString) > getMaxHeight()) &&
                    (adManager.adWidth > getMaxWidth() || Convert.toInt(webViewWidthString) > getMaxWidth())
                ) {
                    VISXLog.log(
                        LogType.REMOTE_LOGGING,
                        "VisxBridgeHandler",
                        "VisxMaxSizeViolation",
                        VisxLogLevel.NOTICE,
                        "visxSetPlacementDimension",
                        adManager
                    )
                }

                VisxBridgeHandler.applyPlacementDimension(adManager, isActive())

                // The creative gets a success event after the dimension is applied and before the
                // redraw.
                adManager.visxAdView?.let { theAdView ->
                    val arguments = HashMap<String, Any>()
                    arguments["action"] = "visxSetPlacementDimension"
                    theAdView.fireEvent("success", arguments)
                }

                ReDraw.redraw(adManager, false, false)

                val newViewportWidth = Convert.toInt(viewportWidthString)
                val newViewportHeight = Convert.toInt(viewportHeightString)
                // Trackers are told only when the viewport differs from the last reported one. Two
                // calls in a row with 320x100 report once; the second only sends a warning to the
                // creative.
                if (newViewportWidth != handler.lastViewportWidth || newViewportHeight != handler.lastViewportHeight) {
                    handler.lastViewportWidth = newViewportWidth
                    handler.lastViewportHeight = newViewportHeight
                    adManager.tracker.onAdSizeChanged(Convert.toInt(viewportWidthString), Convert.toInt(viewportHeightString))
                    adManager.nativeTracker.onAdSizeChanged(Convert.toInt(viewportWidthString), Convert.toInt(viewportHeightString))
                } else {
                    adManager.visxAdView?.reportWarning("Size values same as previous", "mraid.visxSetPlacementDimension()")
                }
            } else {
                Log.e("VisxBridgeHandler", "visxSetPlacementDimension Some or all of the parameters have null value")
                adManager.visxAdView?.reportError("Some parameter data is null", "visxSetPlacementDimension")
            }
        }
    }

    /**
     * Applies a placement effect with the given dimensions through the bridge handler
     * */
    @JavascriptInterface
    fun visxSetPlacementEffect(
        effect: String?,
        webViewWidth: String?,
        webViewHeight: String?,
        viewportWidth: String?,
        viewportHeight: String?,
    ) {
        if (!active || adManager.visxAdView == null) {
            Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.visxSetPlacementEffect() are not valid")
        } else {
            // Null arguments, including the effect, become "0"; checking the values is left to the
            // bridge handler.
            bridgeHandler.setPlacementEffect(
                adManager,
                effect ?: "0",
                webViewWidth ?: "0",
                webViewHeight ?: "0",
                viewportWidth ?: "0",
                viewportHeight ?: "0"
            )
        }
    }

    @JavascriptInterface
    fun visxSetStickyProperties(threshold: String?, width: String?, height: String?, position: String?, mode: String?) {
        // No active check. Nothing happens until a sticky handler exists, for example after
        // visxToSticky. A null position defaults to "bottom" and a null mode to "auto".
        adManager.stickyHandler?.apply {
            setStickyProperties(Convert.toInt(threshold), Convert.toInt(width), Convert.toInt(height), position
                ?: "bottom", mode
                ?: "auto")
        }
    }

    @JavascriptInterface
    fun visxShowAdvertisementMessageAbove(advertisingLabel: String?) {
        if (active) {
            // Only null is rejected. An empty label is passed on unchanged, whereas the Below
            // variant turns null into "".
            if (advertisingLabel != null) {
                adManager.showAdvertisementMessageAbove(advertisingLabel)
            } else {
                Log.w("VISX_SDK --->", "mraid.visxShowAdvertisementMessageAbove is empty or null")
            }
        } else {
            Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR visxAdManager for mraid.visxShowAdvertisementMessageAbove() is null")
        }
    }

    @JavascriptInterface
    fun visxShowAdvertisementMessageBelow(brandMarkupHTML: String?) {
        if (active) {
            adManager.showAdvertisementMessageBelow(brandMarkupHTML ?: "")
        } else {
            Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR visxAdManager for mraid.visxShowAdvertisementMessageBelow() is null")
        }
    }

    @JavascriptInterface
    fun visxShowBrandedTakeoverSticky(html: String?, width: String?, height: String?, animation: String?, direction: String?) {
        if (active) {
            if (adManager.mraidState != MraidProperties.State.RESIZED &&
                adManager.mraidState != MraidProperties.State.EXPANDED &&
                adManager.mraidState != MraidProperties.State.HIDDEN &&
                !adManager.isInterstitial &&
                !adManager.isSticky
            ) {
                // The first call fixes the html and size. Later calls only run show on the
                // existing handler.
                if (companionHandler == null) {
                    companionHandler = CompanionHandler(adManager, html ?: "", width ?: "", height ?: "")
                }
                companionHandler?.let {
                    if (it.isAvailable) {
                        it.show(animation ?: "", direction ?: "")
                    }
                }
            }
        } else {
            Log.w("VISX_SDK --->", "JavaScriptBridge is not active for mraid.visxShowBrandedTakeoverSticky()")
        }
    }

    @JavascriptInterface
    fun visxToSticky() {
        // Creates the sticky handler on demand. There is no active check, so this also runs on a
        // destroyed bridge.
        if (adManager.stickyHandler == null) {
            adManager.stickyHandler = StickyHandler(adManager)
        }

        adManager.stickyHandler?.let {
            // An ad that is already sticky is always pinned to the bottom, whatever position was
            // set earlier.
            if (it.adManager.isSticky) {
                it.getStickyProperties().position = "bottom"
            }
            // Initialisation happens only for non-interstitial ads that are sticky or
            // inline-to-sticky. Otherwise the call only creates the handler.
            val stickyInitFlag = !it.adManager.isInterstitial &&
                    (it.adManager.isSticky || it.adManager.isInlineToSticky)

            if (stickyInitFlag) {
                // The sticky-opened event and the auto refresh stop come before the layout check,
                // so both happen even when initialisation stops at the error below.
                it.adManager.tracker.stickyAdOpened(it.adManager)

                it.adManager.stopAutoRefresh()

                // Inline-to-sticky needs the parent layout, the placeholder and the sticky
                // container. If any is missing, an error is reported and initialisation stops.
                if (it.parentLayout == null || it.placeholderView == null || it.stickyContainer == null) {
                    it.reportError(
                        "Some or all parameters for initializing Inline to Sticky are null",
                        "initInlineToSticky"
                    )
                    return
                } else {
                    // Both advertisement labels are cleared before the ad moves into the sticky
                    // container.
                    it.adManager.showAdvertisementMessageBelow("")
                    it.adManager.showAdvertisementMessageAbove("")
                }

                it.initInlineToSticky()
            }
        }
    }

    @JavascriptInterface
    fun visxVideoFinished() {
        // Requires an audio focus handler even though only tracking and two remote log entries
        // follow.
        if (active && adManager.audioFocusHandler != null) {
            adManager.tracker.onVideoFinished()
            adManager.nativeTracker.onVideoFinished()
            VISXLog.log(
                LogType.REMOTE_LOGGING,
                "JavaScriptBridge",
                "MraidPlayVideoFinished",
                VisxLogLevel.DEBUG,
                "visxVideoFinished",
                adManager
            )
            VISXLog.log(
                LogType.REMOTE_LOGGING,
                "JavaScriptBridge",
                "AdLoadingFinished",
                VisxLogLevel.DEBUG,
                "visxVideoFinished",
                adManager
            )
        } else {
            Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.visxVideoFinished() are not valid")
        }
    }

    /**
     * Handles the visx video canceled event
     */
    @JavascriptInterface
    fun visxVideoWasCanceled() {
        if (active && adManager.audioFocusHandler != null) {
            VISXLog.log(
                LogType.REMOTE_LOGGING,
                "JavaScriptBridge",
                "VisxVideoCanceled",
                VisxLogLevel.DEBUG,
                "visxVideoWasCanceled",
                adManager
            )
            // Cancel gives up audio focus, the same as mute below.
            adManager.audioFocusHandler?.abandonAudioFocus()
        } else {
            Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.visxVideoWasCanceled() are not valid")
        }
    }

    /**
     * Handles the visx video muted event
     */
    @JavascriptInterface
    fun visxVideoWasMuted() {
        if (active && adManager.audioFocusHandler != null) {
            VISXLog.log(
                LogType.REMOTE_LOGGING,
                "JavaScriptBridge",
                "VisxVideoMuted",
                VisxLogLevel.DEBUG,
                "visxVideoWasMuted",
                adManager
            )
            adManager.audioFocusHandler?.abandonAudioFocus()
        } else {
            Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.visxVideoWasMuted() are not valid")
        }
    }

    /**
     * Handles the visx video unmuted event
     */
    @JavascriptInterface
    fun visxVideoWasUnmuted() {
        if (active && adManager.audioFocusHandler != null) {
            VISXLog.log(
                LogType.REMOTE_LOGGING,
                "JavaScriptBridge",
                "VisxVideoUnmuted",
                VisxLogLevel.DEBUG,
                "visxVideoWasUnmuted",
                adManager
            )
            // Unmute is the only video event that requests audio focus again.
            adManager.audioFocusHandler?.requestAudioFocus()
        } else {
            Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.visxVideoWasUnmuted() are not valid")
        }
    }

    @JavascriptInterface
    override fun setResizeProperties(width: String?, height: String?, customClosePosition: String?, offsetX: String?, offsetY: String?, allowOffscreen: String?) {
        val widthInt: Int
        val heightInt: Int
        val offsetXInt: Int
        val offsetYInt: Int
        val widthString: String = width ?: "0"
        val heightString: String = height ?: "0"
        val offsetXString: String = offsetX ?: "0"
        val offsetYString: String = offsetY ?: "0"
        val allowOffscreenString: String = allowOffscreen ?: ""
        val resizeProperties: MraidProperties.ResizeProperties

        // All four numeric values must match the integer pattern. Null counts as "0", but "",
        // "50%" or "1.5" make the call return early. The earlier ResizeHandler and its properties
        // are then kept unchanged.
        if (!active ||
            widthString.isEmpty() || !Regex("-?[0-9]\\d*|0").matches(widthString) ||
            heightString.isEmpty() || !Regex("-?[0-9]\\d*|0").matches(heightString) ||
            offsetXString.isEmpty() || !Regex("-?[0-9]\\d*|0").matches(offsetXString) ||
            offsetYString.isEmpty() || !Regex("-?[0-9]\\d*|0").matches(offsetYString)
        ) {
            Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR " +
                    "some or all properties for mraid.setResizeProperties() are not valid")
            return
        } else {
            widthInt = Convert.toInt(widthString)
            heightInt = Convert.toInt(heightString)
            offsetXInt = Convert.toInt(offsetXString)
            offsetYInt = Convert.toInt(offsetYString)
            // allowOffscreen is evaluated but not passed on to the resize properties
            val allowOffscreenBool: Boolean = (allowOffscreenString == "true" || allowOffscreenString == "1")
            // Built only on the valid path, so the vals declared above are always assigned before
            // they are used below.
            resizeProperties = MraidProperties.ResizeProperties(
                widthInt,
                heightInt,
                offsetXInt,
                offsetYInt
            )
        }

        // The first valid call creates the handler; later calls replace its properties in place,
        // so resize() always uses the newest values.
        if (resizeHandler == null) {
            resizeHandler = ResizeHandler(adManager, resizeProperties)
        } else {
            resizeHandler!!.resizeProperties = resizeProperties
        }
    }

    @JavascriptInterface
    override fun storePicture(url: String?, message: String?, labelAllow: String?, labelDeny: String?) {
        if (!active || adManager.visxAdView == null) {
            Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR some or all properties for mraid.storePicture() are not valid")
        } else {
            // The handler gets the device's supported native features, along with the url and
            // prompt texts as given, nulls included.
            StorePictureHandler(
                adManager,
                url,
                message,
                labelAllow,
                labelDeny,
                NativeFeatureUtil.getSupportedFeatures(adManager.getContext())
            )
        }
    }

    /**
     * Clears the exit application alert data, so links open without an alert
     */
    fun deactivateAlertData() {
        exitAlertData = null
    }

    /**
     * Deactivates the bridge; later calls from the javascript side are ignored
     */
    fun destroy() {
        active = false
    }

    companion object {
        /**
         * Handles the close event of the SDK Placement
         * Resets the placement size and, for universal ads, sends a success event for visxClosePlacement to the JavaScript
         */
        @JvmStatic
        fun handlePlacementClose(theVisxAdManager: VisxAdSDKManager) {
            // The size reset is posted to the main thread only when both the ad view and the
            // container exist.
            if ((theVisxAdManager.visxAdView != null) && (theVisxAdManager.adContainer != null)) {
                theVisxAdManager.runOnMainThread {
                    resetPlacementSize(theVisxAdManager)
                }
            }

            // The universal success event is sent right away on the calling thread, whether or not
            // the size reset was posted.
            if ((theVisxAdManager.isUniversal())) {
                theVisxAdManager.visxAdView?.let { theAdView ->
                    val arguments = HashMap<String, Any>()
                    arguments["action"] = "visxClosePlacement"
                    theAdView.fireEvent("success", arguments)
                }
            }
        }

        private fun resetPlacementSize(theVisxAdManager: VisxAdSDKManager) {
            // The container goes back to WRAP_CONTENT and the ad view to 0x0, so the placement
            // collapses before onPlacementClosed is called.
            SizeManager.setSize(theVisxAdManager.adContainer, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            SizeManager.setSize(theVisxAdManager.visxAdView, 0, 0)
            theVisxAdManager.onPlacementClosed()
        }

        private fun applyCloseButtonPosition(jsBridge: JavaScriptBridge) {
            val region: CloseEventRegion? = jsBridge.adManager.closeEventRegion
            val adView: VisxAdView? = jsBridge.adManager.visxAdView
            if (region != null && adView != null) {
                // The region is tied to the ad view's id and scaled with the manager's scale
                // factor before update() lays it out.
                region.viewId = adView.id
                region.scale = jsBridge.adManager.getScaleFactor()
                region.update()
            } else {
                VISXLog.log(
                    LogType.REMOTE_ERROR,
                    "CloseHandler",
                    "CloseButtonFailed : CloseEventRegion and/or " +
                            "VisxAdView is null. Close button position not set",
                    VisxLogLevel.ERROR,
                    "setCloseButtonPosition",
                    jsBridge.adManager
                )
            }
            // Visibility is set even when the region could not be updated. The native button stays
            // hidden while customClose is true.
            val isNotCustomClose = !jsBridge.customClose
            CloseHandler.setCloseButtonVisible(jsBridge.adManager, isNotCustomClose)
        }

        private fun resetCloseButtonSize(jsBridge: JavaScriptBridge) {
            // A 0x0 close button layout hides the button without removing it.
            SizeManager.setSize(jsBridge.adManager.closeButtonLayout, 0, 0)
        }
    }
}
