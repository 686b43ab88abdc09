package com.zendelia.visx.sdk.adview.webview

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebView
import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.adview.ViewableStateThread
import com.zendelia.visx.sdk.adview.viewability.ExposureChangeObservable
import com.zendelia.visx.sdk.javascriptbridge.JavaScriptBridge
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.logger.VisxLogEvent
import com.zendelia.visx.sdk.logger.VisxLogLevel
import com.zendelia.visx.sdk.mraid.properties.MraidProperties
import com.zendelia.visx.sdk.util.display.DisplayUtil
import java.lang.ref.WeakReference
import java.util.HashMap
import kotlin.math.roundToLong
import org.json.JSONObject

/**
 * This class runs as view component for ad unit aka web view.
 */
internal class VisxAdView(
    context: Context,
    bridge: JavaScriptBridge?,
    visxAdSDKManager: VisxAdSDKManager
) : WebView(context), ViewableStateThread.ViewableChangeListener {

    /**
     * Used to turn pixel sizes into density-independent units for the creative, e.g. 1080 px at
     * density 2.625 gives 1080 / 2.625 = 411.43, rounded to 411.
     */
    private val displayDensity: Float
    private var viewableThread: ViewableStateThread? = null
    /**
     * True only between onAnimationStart and onAnimationEnd; while set, onSizeChanged sends
     * nothing and onAnimationEnd reports the final size once.
     */
    @Volatile
    private var animating = false

    /**
     * Held weakly so this view does not keep the SDK manager alive; the same reference is handed
     * to every ViewableStateThread.
     */
    private val sdkManagerRef: WeakReference<VisxAdSDKManager> = WeakReference(visxAdSDKManager)
    private val exposureObservable = ExposureChangeObservable()

    init {
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false

        // Set webview settings
        settings.javaScriptEnabled = true
        settings.mediaPlaybackRequiresUserGesture = false

        // Add bridge to webview
        if (bridge != null) {
            // Injected objects become visible to page script only after the next page load, so
            // this must happen before content is loaded.
            addJavascriptInterface(bridge, "mraid_bridge")
        } else {
            VISXLog.load(
                logType = LogType.REMOTE_LOGGING,
                hierarchy = VisxAdView::class.java.simpleName,
                logFormat = VisxLogEvent.WEB_VIEW_JS_BRIDGE_NOT_FOUND.description,
                logLevel = VisxLogLevel.WARNING,
                methodIn = "constructor",
                visxAdSDKManager = visxAdSDKManager
            )
        }

        // Hide the webview and make its background transparent.
        visibility = View.INVISIBLE
        // The view starts INVISIBLE, so no viewable thread runs until visibility later changes to
        // VISIBLE.
        setBackgroundColor(Color.TRANSPARENT)

        displayDensity = context.resources.displayMetrics.density
    }

    override fun loadUrl(url: String) {
        super.loadUrl(url)
    }

    override fun onAnimationStart() {
        super.onAnimationStart()
        this.animating = true
    }

    override fun onAnimationEnd() {
        super.onAnimationEnd()
        this.animating = false
        val width = this.width
        val height = this.height
        // Sizes go out in dp, rounded, e.g. 720x1280 px at density 2.0 becomes width 360, height
        // 640.
        runJavascript(
            "mraid.fireEvent('sizeChange', {'width':" + (width / this.displayDensity).roundToLong() + ", " +
                    "'height':" + (height / this.displayDensity).roundToLong() + "});"
        )
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Notifies the creative of the new size, unless the view is animating or had no previous size.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Skips the first layout, where the old size is 0, and all changes during an animation,
        // which onAnimationEnd reports instead.
        if (oldw != 0 && oldh != 0 && !this.animating) {
            runJavascript(
                "mraid.fireEvent('sizeChange', {'width':" + (w / this.displayDensity).roundToLong() + ", " +
                        "'height':" + (h / this.displayDensity).roundToLong() + "});"
            )
        }
    }

    override fun onViewableChange(isViewable: Boolean) {
        setViewable(isViewable)
    }

    /**
     * When the view visibility changed, the method activates the ViewableStateThread.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        // Stop the old viewable thread.
        if (viewableThread?.isAlive == true) {
            // Only the stop flag is set here; the thread is not interrupted, unlike in
            // onDetachedFromWindow.
            viewableThread?.stopRequested = true
            viewableThread = null
        }

        // Only create a new viewable thread when the view becomes visible
        if (visibility == View.VISIBLE) {
            // A new thread is built each time, because a Java Thread can be started only once.
            viewableThread = ViewableStateThread(this@VisxAdView, sdkManagerRef)
            viewableThread?.start()
        } else {
            // Any state other than VISIBLE, INVISIBLE or GONE, reports not viewable at once.
            setViewable(false)
        }
    }

    /**
     * This is called when webview is detached
     */
    override fun onDetachedFromWindow() {
        if (viewableThread?.isAlive == true) {
            viewableThread?.stopRequested = true
            // Interrupting also wakes the thread if it is blocked in a sleep or wait.
            viewableThread?.interrupt()
            viewableThread = null
        }
        super.onDetachedFromWindow()
    }

    /**
     * Sets the default position based on the view's top-left 0,0 position relative
     * to the app's root view.
     *
     * @param rootViewRect rect of the root view relative to the entire device screen.
     */
    fun setDefaultPosition(rootViewRect: Rect) {
        // The position is relative to rootViewRect, e.g. screen y 300 with root top 100 gives 200
        // px before the dp conversion.
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val adViewCoordinates = IntArray(2)
                this@VisxAdView.getLocationOnScreen(adViewCoordinates)
                // Returning here keeps the listener registered, so it runs again on the next
                // layout until the view has a size.
                if (this@VisxAdView.width == 0 || this@VisxAdView.height == 0) {
                    return
                }
                val x = DisplayUtil.pxToDp(
                    adViewCoordinates[0] - rootViewRect.left,
                    this@VisxAdView.context
                )
                val y = DisplayUtil.pxToDp(
                    adViewCoordinates[1] - rootViewRect.top,
                    this@VisxAdView.context
                )
                val width = DisplayUtil.pxToDp(this@VisxAdView.width, this@VisxAdView.context)
                val height = DisplayUtil.pxToDp(this@VisxAdView.height, this@VisxAdView.context)
                val rectString =
                    "{ \"x\" : $x , \"y\" : $y , \"width\" : $width , \"height\" : $height }"
                // The rect is passed as a string inside single quotes, not as a JavaScript object.
                runJavascript("non_mraid.setDefaultPosition('$rectString');")

                // Removed after the first report, so the default position is sent only once.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * Load and run the received js code on webview.
     */
    fun runJavascript(jsCode: String) {
        // Posting runs the script on the view's UI thread, so callers on other threads may use
        // this; scripts run in posting order.
        this.post {
            loadJavascript(this@VisxAdView, jsCode)
        }
    }

    fun reportError(message: String, action: String) {
        val errorMap = HashMap<String, String>()

        errorMap["message"] = message
        errorMap["action"] = action

        fireEvent("error", errorMap)
    }

    fun reportWarning(message: String, action: String) {
        val warningMap = HashMap<String, String>()

        warningMap["message"] = message
        warningMap["action"] = action

        fireEvent("warning", warningMap)
    }

    fun getAbsoluteScreenSize() = runJavascript("mraid.getAbsoluteScreenSize()")

    /**
     * Fires an event with the specified data
     */
    fun fireEvent(eventName: String, eventData: HashMap<*, *>) {
        // Builds a JSON object from the map, e.g. {"message":"m","action":"a"}; the event name is
        // inserted without escaping.
        val eventDataJSON = JSONObject(eventData)
        runJavascript("mraid.fireEvent('$eventName', $eventDataJSON);")
    }

    /**
     * Notifies the creative of the current state
     */
    fun setState(state: MraidProperties.State) =
        runJavascript("mraid.setState('$state');")

    /**
     * Notifies the creative that the ad viewability has changed
     */
    private fun setViewable(isViewable: Boolean) =
        runJavascript("if(typeof non_mraid !== 'undefined') " +
                "\tnon_mraid.setViewable($isViewable);")
    /**
     * Checks the focused Element Type; no element type is handled.
     */
    fun setFocusedElementType(focus: String) {
        if (focus.contains("input")) {
        }
        if (focus.contains("select")) {
        }

    }
    /**
     * Notifies the listeners of the percentage of the observer's ad container that is currently
     * exposed to the user.
     */
    fun setExposedPercentage(exposedPercentage: Double) {
        // Listeners hear only real changes; the new value is stored before they are called, and
        // repeats of the same value are dropped.
        if (exposedPercentage != this.exposureObservable.exposureChange) {
            this.exposureObservable.exposureChange = exposedPercentage
            for (listener in this.exposureObservable.listeners) {
                listener.onExposureChanged(exposedPercentage)
            }
        }
    }

    fun getExposureChange(): Double {
        // Read live from the current thread's checker, independent of the value stored in
        // exposureObservable; 0.0 when no thread exists, e.g. after hiding or detaching.
        return viewableThread?.viewableStateChecker?.exposurePercentage ?: 0.0
    }

    /**
     * Method returns the exposure change observable.
     *
     * @return ExposedChangeObservable
     */
    fun getExposureChangeObservable(): ExposureChangeObservable = this.exposureObservable

    companion object {
        private fun loadJavascript(
            visxAdView: VisxAdView,
            jsCode: String
        ) {
            // A javascript: URL runs the code in the page already loaded instead of navigating.
            visxAdView.loadUrl("javascript:$jsCode")
        }

        const val DEFAULT_STATE = 0
    }
}
