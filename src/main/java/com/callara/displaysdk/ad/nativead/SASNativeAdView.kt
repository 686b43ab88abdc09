package com.callara.displaysdk.ad.nativead

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.callara.displaysdk.adadapter.SASAdAdapterSelectorImpl
import com.callara.displaysdk.adadapter.SASNativeAdAdapter
import com.callara.displaysdk.adlifecycle.SASAdLifecycleController
import com.callara.displaysdk.adlifecycle.SASAdLifecycleControllerImpl
import com.callara.displaysdk.adlifecycle.SASAdViewController
import com.callara.displaysdk.adloading.SASAdLoadingManager
import com.callara.displaysdk.adloading.SASAdLoadingManagerImpl
import com.callara.displaysdk.adprovider.SASAdProviderImpl
import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.SCSCustomerFeedbackControllerImpl
import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.remotelogger.SCSCustomerFeedbackRemoteLoggerImpl
import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManager
import com.callara.displaysdk.coresdkdisplay.network.SCSNetworkInfo
import com.callara.displaysdk.coresdkdisplay.util.SCSAppUtil
import com.callara.displaysdk.coresdkdisplay.util.SCSDeviceInfo
import com.callara.displaysdk.coresdkdisplay.util.SCSLibraryInfo
import com.callara.displaysdk.coresdkdisplay.util.identity.SCSIdentity
import com.callara.displaysdk.exception.SASException
import com.callara.displaysdk.model.SASAdAdapterCustomizationFactories
import com.callara.displaysdk.model.SASAdFormatType
import com.callara.displaysdk.model.SASAdInfo
import com.callara.displaysdk.model.SASAdPlacement
import com.callara.displaysdk.model.SASContextInfo
import com.callara.displaysdk.model.SASNativeAdAssets
import com.callara.displaysdk.network.SASAdCallManagerImpl
import com.callara.displaysdk.remoteconfig.SASRemoteConfigManagerImpl
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManagerImpl
import com.callara.displaysdk.uicomponent.customerfeedback.SASCustomerFeedbackButtonView
import com.callara.displaysdk.util.SASClickThroughManagerImpl
import com.callara.displaysdk.util.SASConfiguration
import com.callara.displaysdk.util.SASLibraryInfo
import com.callara.displaysdk.util.SASLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * View component used to display [SASNativeAdAssets] loaded by the SDK.
 */
@SuppressLint("ViewConstructor")
class SASNativeAdView(
    context: Context,
    attrSet: AttributeSet?,
    private val adLifecycleControllerFactory: (SASRemoteLoggerManager) -> SASAdLifecycleController = { remoteLoggerManager ->
        SASAdLifecycleControllerImpl(context.applicationContext, 0L, remoteLoggerManager)
    },
    private val adLoadingManagerFactory: (SASContextInfo, SASAdLifecycleController, SASRemoteLoggerManager) -> SASAdLoadingManager = { contextInfo, adLifecycleController, remoteLoggerManager ->
        // the same customer feedback remote logger is shared by the loading manager and the feedback controller
        val customerFeedbackRemoteLogger = SCSCustomerFeedbackRemoteLoggerImpl()
        SASAdLoadingManagerImpl(
            SASAdProviderImpl(SASAdCallManagerImpl(contextInfo), SASConfiguration.adCallTimeout),
            SASAdAdapterSelectorImpl(context),
            adLifecycleController,
            SASRemoteConfigManagerImpl(context),
            remoteLoggerManager,
            SCSOpenMeasurementManager.getInstance(),
            customerFeedbackRemoteLogger,
            SCSCustomerFeedbackControllerImpl(context, contextInfo.libraryInfo.version, customerFeedbackRemoteLogger, SASCustomerFeedbackButtonView(context).apply { id = CUSTOMER_FEEDBACK_VIEW_ID }, { url ->
                SASClickThroughManagerImpl(context).open(url)
            }),
            contextInfo,
            SASConfiguration
        )
    }
) : FrameLayout(context, attrSet) {

    constructor(context: Context) : this(context, attrSet = null)

    // This two-argument constructor is the one used for XML inflation; both secondary constructors
    // use the default factories.
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attrSet = attributeSet)

    /**
     * Listener of the native ad view.
     */
    var nativeAdListener: NativeAdListener? = null

    /**
     * Returns the currently loaded ad placement.
     */
    var adPlacement: SASAdPlacement? = null
        private set

    private var currentLoadingJob: Job? = null
    internal var currentAdLifecycleController: SASAdLifecycleController? = null
    internal var currentSelectedAdapter: SASNativeAdAdapter? = null
    private var currentTrackedView: View? = null
    internal var viewabilityManagerSetupDone: Boolean = false
    internal var listenerHandler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    internal val rootContainer = RelativeLayout(context)

    init {
        addView(rootContainer, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    @Suppress("DEPRECATION")
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // newConfig can be null; the current resources orientation is used instead.
        currentAdLifecycleController?.onAppOrientationChange(newConfig?.orientation ?: context.resources.configuration.orientation)
    }

    /**
     * Loads the passed [SASAdPlacement] ad on a new native ad view.
     * Load result will be reported by the bound [nativeAdListener] through the [NativeAdListener.onNativeAdLoaded] or [NativeAdListener.onNativeAdFailedToLoad] method.
     *
     * @param adPlacement Placement information of the ad.
     */
    fun loadAd(adPlacement: SASAdPlacement) {
        // The handler is rebuilt on every load so that all callbacks for this load are posted to
        // the looper of the thread that called loadAd. A thread without a looper falls back to the
        // main looper.
        listenerHandler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
        // A load still in progress is never interrupted. The new request fails with
        // PENDING_AD_LOADING and the running load and current ad are left untouched.
        if (currentLoadingJob?.isCompleted == false) {
            val error = SASException(type = SASException.Type.PENDING_AD_LOADING)
            // The failure is posted rather than delivered directly, so the listener is never
            // called from inside loadAd itself.
            listenerHandler.post {
                SASLog.logError("SASNativeAdView did fail to load ad: $error")
                nativeAdListener?.run {
                    onNativeAdFailedToLoad(error)
                }
            }
            return
        }

        // Runs only when no load is active. It drops the previous ad, its adapter, tracking state
        // and placement before the new request starts.
        reset()
        SASLog.logInfo("SASNativeAdView is loading ad for placement: $adPlacement")

        // Each load gets its own scope that is not tied to the view's lifecycle, so only reset()
        // cancels it. Only SASException is caught, so a cancelled job reports neither success nor
        // failure.
        currentLoadingJob = CoroutineScope(Dispatchers.IO).launch {
            try {
                // perform ad retrieval and loading asynchronously
                val result = loadAdCoroutine(adPlacement)

                // since the coroutineContext is IO, the listener is notified through the listener handler
                this@SASNativeAdView.adPlacement = adPlacement
                // Reached only after loadAdCoroutine has added the ad view and set up tracking on
                // the main dispatcher, so onNativeAdLoaded always follows display.
                listenerHandler.post {
                    SASLog.logInfo("SASNativeAdView did load ad successfully")
                    nativeAdListener?.run {
                        onNativeAdLoaded(result.first, result.second)
                    }
                }
            } catch (exception: SASException) {
                listenerHandler.post {
                    SASLog.logError("SASNativeAdView did fail to load ad: $exception")
                    nativeAdListener?.run {
                        onNativeAdFailedToLoad(exception)
                    }
                }
            }

            // reset loading job
            currentLoadingJob = null
        }
    }

    // Built once per view on first use, on the IO thread, and reused for every later load of this
    // view.
    private val lazyContextInfo = lazy {
        SASContextInfo(
            SASLibraryInfo,
            SCSLibraryInfo.getSharedInstance(),
            SCSDeviceInfo,
            SCSIdentity(context, null),
            SCSAppUtil.getSharedInstance(context),
            SCSNetworkInfo.getNetworkType()
        )
    }

    private suspend fun loadAdCoroutine(adPlacement: SASAdPlacement): Pair<SASAdInfo, SASNativeAdAssets> {
        // A new remote logger and lifecycle controller are created per load, so no state carries
        // over between ads.
        val remoteLoggerManager = SASRemoteLoggerManagerImpl(SASAdFormatType.NATIVE_AD, lazyContextInfo.value, SASConfiguration)

        // create ad lifecycle controller
        val adLifecycleController = adLifecycleControllerFactory(remoteLoggerManager).apply {
            // Must be set before loading, since the controller reports close, unload and click
            // through this object.
            setAdViewController(adViewController)
        }

        // create ad loading manager
        val loadingManager = adLoadingManagerFactory(lazyContextInfo.value, adLifecycleController, remoteLoggerManager)

        // actual ad loading
        val nativeAdAdapter = loadingManager.loadAd(
            adPlacement = adPlacement,
            adAdapterClass = SASNativeAdAdapter::class.java,
            omSdkCompatibleFormats = listOf(SASAdFormatType.NATIVE_AD),
            adCustomizationFactories = SASAdAdapterCustomizationFactories(
                nativeAdViewBinderRequestedForContent = { nativeAdContent ->
                    nativeAdListener?.onNativeAdViewBinderRequested(nativeAdContent)
                }
            )
        ) as SASNativeAdAdapter

        // add the native ad view on the coroutine main dispatcher
        withContext(Dispatchers.Main) {
            // Adding views and publishing the controller and adapter happen together on the main
            // thread. The click and attach listeners, which also run there, therefore never see a
            // half-installed ad.
            rootContainer.addView(nativeAdAdapter.nativeAdView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            currentAdLifecycleController = adLifecycleController
            currentSelectedAdapter = nativeAdAdapter

            // setup the ad view for viewability tracking and listen for click on it
            setupTrackedView(this@SASNativeAdView)

            // notify in case there's some pending orientation change that hasn't been handled yet
            adLifecycleController.onAppOrientationChange(context.resources.configuration.orientation)
        }

        return Pair(nativeAdAdapter.adInfo, nativeAdAdapter.nativeAdAssets)
    }

    /**
     * Method to be called when you need to track another native ad view different from this [SASNativeAdView].
     *
     * @param mediationView View to be used for ad viewability tracking.
     */
    fun trackMediationView(mediationView: View) {
        setupTrackedView(mediationView)
    }

    // Clicks reach the lifecycle controller on the main dispatcher, with no click URL.
    private val onClickListener = OnClickListener {
        CoroutineScope(Dispatchers.Main).launch {
            currentAdLifecycleController?.onAdClicked(null)
        }
    }
    // The viewability manager is set up once per loaded ad, while tracking restarts on every
    // attach and stops on every detach.
    private val onAttachStateChangeListener = object : OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(attachedView: View) {
            if (!viewabilityManagerSetupDone) {
                currentAdLifecycleController?.run {
                    setupViewabilityManager(attachedView)
                    // The flag is set only when a controller exists, so an attach before the load
                    // completes still allows setup later.
                    viewabilityManagerSetupDone = true
                }
            }
            currentAdLifecycleController?.startViewabilityTracking()
        }

        override fun onViewDetachedFromWindow(v: View) {
            currentAdLifecycleController?.stopViewabilityTracking(true)
        }
    }

    internal fun setupTrackedView(trackedView: View) {
        // Once viewability has been set up for the current ad, the tracked view is fixed until
        // reset(). Passing the view already tracked is a silent no-op.
        if (viewabilityManagerSetupDone || currentTrackedView == trackedView) {
            if (viewabilityManagerSetupDone) {
                SASLog.logWarning("[CALLARA] Warning: can not track the passed native ad view, as a tracked view was already set-up")
            }
            return
        }

        // This view never receives the click listener, so it is cleared only on a mediation view.
        currentTrackedView?.run {
            removeOnAttachStateChangeListener(onAttachStateChangeListener)

            // stop listening to its click events
            if (currentTrackedView != this@SASNativeAdView) {
                setOnClickListener(null)
            }
        }

        trackedView.run {
            addOnAttachStateChangeListener(onAttachStateChangeListener)

            // if the trackedView is not the native ad view, listen for click interactions on it
            if (this@run != this@SASNativeAdView) {
                // Only a mediation view gets the click listener, and tracking it counts an
                // impression immediately.
                setOnClickListener(onClickListener)
                currentAdLifecycleController?.onImpression()
            }

            // in case the new tracked view was already added on view hierarchy, we set up viewability tracking manually
            if (trackedView.isAttachedToWindow) {
                // The attach listener does not fire for a view that is already attached, so it is
                // invoked by hand.
                onAttachStateChangeListener.onViewAttachedToWindow(trackedView)
            }
        }

        currentTrackedView = trackedView
    }

    private val adViewController = object : SASAdViewController {
        // Native ads have no expanded state, so expansion does nothing.
        override fun expandAdView(animate: Boolean) = Unit
        override fun closeAdView(animate: Boolean) {
            listenerHandler.post {
                nativeAdListener?.onNativeAdRequestClose()
            }
        }

        override fun unloadAd(placeholderView: View?) {
            // Acts only when an adapter has been selected.
            if (currentSelectedAdapter != null) {
                reset()
                // The placeholder takes the container's last measured height, so it keeps the
                // space the ad occupied.
                placeholderView?.let { view ->
                    rootContainer.addView(view, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rootContainer.measuredHeight))
                }
                listenerHandler.post {
                    nativeAdListener?.onNativeAdRequestClose()
                }
            }
        }

        override fun onAdClicked() {
            listenerHandler.post {
                SASLog.logInfo("SASNativeAdView has been clicked")
                nativeAdListener?.onNativeAdClicked()
            }
        }
    }

    internal fun reset() {
        currentLoadingJob?.cancel()
        currentSelectedAdapter?.onDestroy()
        currentSelectedAdapter = null
        // Tracking is stopped before the controller reference is dropped; afterwards nothing could
        // stop it.
        currentAdLifecycleController?.stopViewabilityTracking(true)
        currentAdLifecycleController = null
        rootContainer.removeAllViews()
        // Cleared so the next ad sets up its own viewability manager.
        viewabilityManagerSetupDone = false

        currentTrackedView?.removeOnAttachStateChangeListener(onAttachStateChangeListener)
        currentTrackedView = null
        adPlacement = null
    }

    /**
     * Should be called when the [SASNativeAdView] is not used anymore, to unload everything and leave the memory
     */
    fun onDestroy() {
        reset()
    }

    /**
     * Listener interface for callbacks on the SASNativeAdView
     */
    interface NativeAdListener {
        fun onNativeAdLoaded(adInfo: SASAdInfo, nativeAdAssets: SASNativeAdAssets)
        fun onNativeAdFailedToLoad(exception: SASException)

        /**
         * Will be called by the SDK to request an [SASNativeAdViewBinder].
         * If not implemented the SDK will use its internal logic to bind the assets to the ad view.
         *
         * @param nativeAdAssets Native ad content assets loaded.
         *
         * @return [SASNativeAdViewBinder] to be used to show the native ad in this [SASNativeAdView].
         */
        fun onNativeAdViewBinderRequested(nativeAdAssets: SASNativeAdAssets): SASNativeAdViewBinder? {
            // Returning null lets the SDK bind the assets itself.
            return null
        }

        fun onNativeAdClicked()
        fun onNativeAdRequestClose()
    }

    companion object {
        /**
         * One id per process, shared by every SASNativeAdView instance.
         */
        val CUSTOMER_FEEDBACK_VIEW_ID = View.generateViewId()
    }
}
