/*
 * Loads and shows one interstitial ad at a time for the given activity, either by requesting a
 * fresh ad for the placement or by rendering a supplied bidding response. loadAd picks an action
 * from adStatus; only the NOT_AVAILABLE case starts an IO coroutine. That coroutine builds a
 * remote logger, a lifecycle controller and a loading manager through the constructor factories,
 * then keeps the returned adapter and registers this manager as its listener. adStatus is derived
 * from the running loading job and the kept adapter, so it needs no stored field. Adapter events
 * come back through the overridden listener methods and are reposted to
 * interstitialManagerListener on the handler captured at the last loadAd. After a close, the
 * adapter is destroyed so the next load starts fresh.
 */
package com.callara.displaysdk.ad.interstitial

import android.app.Activity
import android.os.Handler
import android.os.Looper

import com.callara.displaysdk.adadapter.SASAdAdapterSelectorImpl
import com.callara.displaysdk.adadapter.SASInterstitialAdapter
import com.callara.displaysdk.adlifecycle.SASAdLifecycleController
import com.callara.displaysdk.adlifecycle.SASAdLifecycleControllerImpl
import com.callara.displaysdk.adloading.SASAdLoadingManager
import com.callara.displaysdk.adloading.SASAdLoadingManagerImpl
import com.callara.displaysdk.adprovider.SASAdProviderImpl
import com.callara.displaysdk.bidding.SASBiddingAdResponse
import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.SCSCustomerFeedbackControllerImpl
import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.remotelogger.SCSCustomerFeedbackRemoteLoggerImpl
import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManager
import com.callara.displaysdk.coresdkdisplay.network.SCSNetworkInfo
import com.callara.displaysdk.coresdkdisplay.util.SCSAppUtil
import com.callara.displaysdk.coresdkdisplay.util.SCSDeviceInfo
import com.callara.displaysdk.coresdkdisplay.util.SCSLibraryInfo
import com.callara.displaysdk.coresdkdisplay.util.identity.SCSIdentity
import com.callara.displaysdk.exception.SASException
import com.callara.displaysdk.model.SASAdFormatType
import com.callara.displaysdk.model.SASAdInfo
import com.callara.displaysdk.model.SASAdPlacement
import com.callara.displaysdk.model.SASAdStatus
import com.callara.displaysdk.model.SASContextInfo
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

/**
 * SASInterstitialManager allows to load and show interstitial ads.
 *
 * @constructor Initializes SASInterstitialManager with an associated @adPlacement.
 * @param adPlacement the associated ad placement.
 */
class SASInterstitialManager internal constructor(
    parentActivity: Activity,
    val adPlacement: SASAdPlacement,
    val biddingAdResponse: SASBiddingAdResponse? = null,
    private val adLifecycleControllerFactory: (SASRemoteLoggerManager) -> SASAdLifecycleController = {
        SASAdLifecycleControllerImpl(
            context = parentActivity.applicationContext,
            timeoutDelay = 300L,
            remoteLoggerManager = it
        )
    },
    private val adLoadingManagerFactory: (
        contextInfo: SASContextInfo,
        lifecycleController: SASAdLifecycleController,
        remoteLoggerManager: SASRemoteLoggerManager
    ) -> SASAdLoadingManager = { contextInfo, lifecycleController, remoteLoggerManager ->
        // A single remote logger is shared by the loading manager and the feedback controller
        val customerFeedbackRemoteLogger = SCSCustomerFeedbackRemoteLoggerImpl()
        SASAdLoadingManagerImpl(
            adProvider = SASAdProviderImpl(
                adCallManager = SASAdCallManagerImpl(contextInfo),
                adCallTimeout = SASConfiguration.adCallTimeout
            ),
            adAdapterSelector = SASAdAdapterSelectorImpl(
                context = parentActivity
            ),
            adLifecycleController = lifecycleController,
            configurationManager = SASRemoteConfigManagerImpl(
                context = parentActivity
            ),
            remoteLoggerManager = remoteLoggerManager,
            openMeasurementManager = SCSOpenMeasurementManager.getInstance(),
            customerFeedbackRemoteLogger = customerFeedbackRemoteLogger,
            customerFeedbackController = SCSCustomerFeedbackControllerImpl(
                context = parentActivity,
                sdkVersion = contextInfo.libraryInfo.version,
                customerFeedbackRemoteLogger = customerFeedbackRemoteLogger,
                customerFeedbackButton = SASCustomerFeedbackButtonView(parentActivity),
                { url: String ->
                    SASClickThroughManagerImpl(parentActivity).open(url)
                }
            ),
            contextInfo = contextInfo,
            SASConfiguration
        )
    },
) : SASInterstitialAdapter.InterstitialAdapterListener {

    /**
     * Initializes SASInterstitialManager with an associated ad placement.
     */
    constructor(
        activity: Activity,
        adPlacement: SASAdPlacement
    ) : this(activity, adPlacement, null)

    /**
     * Additional constructor to support bidding
     */
    internal constructor(
        activity: Activity,
        biddingAdResponse: SASBiddingAdResponse
    ) : this(activity, biddingAdResponse.adPlacement, biddingAdResponse)

    // Callbacks for the app, mostly posted through listenerHandler; the two audio methods have
    // empty defaults so implementers may skip them, and they are called directly from the
    // lifecycle controller callbacks rather than posted.
    interface InterstitialManagerListener {
        fun onInterstitialAdLoaded(adInfo: SASAdInfo)
        fun onInterstitialAdFailedToLoad(exception: SASException)
        fun onInterstitialAdShown()
        fun onInterstitialAdFailedToShow(exception: SASException)
        fun onInterstitialAdClosed()
        fun onInterstitialAdClicked()
        fun onInterstitialAdAudioStart() {}
        fun onInterstitialAdAudioStop() {}
    }

    /**
     * InterstitialManagerListener allows to get interstitial manager events.
     */
    var interstitialManagerListener: InterstitialManagerListener? = null

    // State

    /**
     * The current interstitial ad status.
     */
    val adStatus: SASAdStatus
        get() = if (currentLoadingJob?.isCompleted == false) {
            // A job exists and has not finished, so a load is in progress; a null job makes the
            // comparison false and falls through to the adapter.
            SASAdStatus.LOADING
        } else {
            // With no adapter, before the first load or after reset, the status is NOT_AVAILABLE.
            currentSelectedAdapter?.adStatus ?: SASAdStatus.NOT_AVAILABLE
        }

    /**
     * The current ad data.
     */
    private val adInfo: SASAdInfo
        get() = currentSelectedAdapter?.adInfo ?: SASAdInfo(null, null, null, null, null, emptyMap())

    // Private data

    private val lazyContextInfo: Lazy<SASContextInfo> = lazy {
        // Built on first access from loadAdCoroutine on an IO thread, then reused by every later
        // load of this manager.
        SASContextInfo(
            libraryInfo = SASLibraryInfo,
            scsLibraryInfo = SCSLibraryInfo.getSharedInstance(),
            deviceInfo = SCSDeviceInfo,
            identityInfo = SCSIdentity(parentActivity, null),
            appUtil = SCSAppUtil.getSharedInstance(parentActivity),
            networkType = SCSNetworkInfo.getNetworkType()
        )
    }
    // Uses the looper of the constructing thread, or the main looper if that thread has none;
    // loadAd replaces it.
    private var listenerHandler = Handler(Looper.myLooper() ?: Looper.getMainLooper())

    // Set at the end of a successful loadAdCoroutine and cleared by reset, so it holds the adapter
    // of the last completed load.
    private var currentSelectedAdapter: SASInterstitialAdapter? = null
    // Non-null only while a load runs, because the coroutine clears it when it ends; adStatus
    // reads it to report LOADING.
    private var currentLoadingJob: Job? = null
    // Stored together with the adapter after a successful load and cleared with it in reset.
    private var currentAdLifecycleController: SASAdLifecycleController? = null

    /**
     * Load interstitial ad.
     *
     * If the loading process succeed, the listener "onInterstitialAdLoaded" is called.
     * Otherwise, the listener "onInterstitialAdFailedToLoad" is triggered indicating the cause of the error.
     *
     * The loading process may fail if there is no ad available, or after the time-out elapses.
     */
    fun loadAd() {
        // Re-captured on each call so that every later callback, including adapter events, is
        // delivered on the thread that last called loadAd.
        listenerHandler = Handler(Looper.myLooper() ?: Looper.getMainLooper())

        // For example, a second loadAd while the first job runs sees LOADING and only reports
        // PENDING_AD_LOADING, so no second request is started.
        when (adStatus) {
            SASAdStatus.LOADING -> {
                listenerHandler.post {
                    val error = SASException(SASException.Type.PENDING_AD_LOADING)
                    SASLog.logError("SASInterstitialManager did fail to load ad: $error")
                    interstitialManagerListener?.onInterstitialAdFailedToLoad(error)
                }
            }
            // The only branch that starts a request; reset first destroys any leftover adapter
            // that reported NOT_AVAILABLE.
            SASAdStatus.NOT_AVAILABLE -> {
                // Reset
                reset()

                // Start new loading job
                SASLog.logInfo("SASInterstitialManager is loading ad for placement: $adPlacement")
                // A new scope is created for each load and is not tied to the activity; the
                // returned job is what makes adStatus report LOADING.
                currentLoadingJob = CoroutineScope(Dispatchers.IO).launch {
                    try {
                        // Suspends until an adapter is kept, or throws SASException when no ad is
                        // obtained or the request fails.
                        loadAdCoroutine()
                        // Succeed
                        listenerHandler.post {
                            SASLog.logInfo("SASInterstitialManager did load ad successfully")
                            // adInfo is read when the posted block runs, so it reflects the
                            // adapter just stored by loadAdCoroutine.
                            interstitialManagerListener?.onInterstitialAdLoaded(adInfo)
                        }
                    } catch (exception: SASException) {
                        // Failure
                        listenerHandler.post {
                            SASLog.logError("SASInterstitialManager did fail to load ad: $exception")
                            interstitialManagerListener?.onInterstitialAdFailedToLoad(exception)
                        }
                    }
                    // Cleared after the result is posted, so adStatus then falls back to the
                    // adapter's own status.
                    currentLoadingJob = null
                }
            }
            // An ad already loaded is reported as loaded again with its existing info, and no new
            // request is made.
            SASAdStatus.READY -> {
                listenerHandler.post {
                    SASLog.logInfo("SASInterstitialManager is already loaded")
                    interstitialManagerListener?.onInterstitialAdLoaded(adInfo)
                }
            }
            // While an ad is on screen, loading is refused; a new load is possible after the close
            // resets the adapter.
            SASAdStatus.SHOWING -> {
                listenerHandler.post {
                    val error = SASException(
                        SASException.Type.AD_LOADING_ERROR,
                        "An interstitial is currently shown on the screen."
                    )
                    SASLog.logError("SASInterstitialManager did fail to load ad: $error")
                    interstitialManagerListener?.onInterstitialAdFailedToLoad(error)
                }
            }
        }
    }

    // Each call creates a new remote logger and lifecycle controller, and the same logger instance
    // is passed to both factories so they report through one logger.
    private suspend fun loadAdCoroutine() {
        // Create remote logger manager
        val remoteLoggerManager =
            SASRemoteLoggerManagerImpl(SASAdFormatType.INTERSTITIAL, lazyContextInfo.value, SASConfiguration)

        // Create lifecycle controller
        val adLifecycleController = adLifecycleControllerFactory(remoteLoggerManager)
        // Audio events from the ad are forwarded straight to the app listener without going
        // through listenerHandler.
        adLifecycleController.audioPlaybackListenerList.add(object :
            SASAdLifecycleController.AudioPlaybackListener {
            override fun onAudioPlaybackStart() {
                interstitialManagerListener?.onInterstitialAdAudioStart()
            }

            override fun onAudioPlaybackStop() {
                interstitialManagerListener?.onInterstitialAdAudioStop()
            }
        })

        // Handle bidding request or load a fresh ad.
        currentSelectedAdapter = if (biddingAdResponse  != null) {
            // Bidding path: the supplied response is rendered and no ad call is made for the
            // placement.
            adLoadingManagerFactory(
                lazyContextInfo.value,
                adLifecycleController,
                remoteLoggerManager
            ).renderBiddingAd(biddingAdResponse, SASInterstitialAdapter::class.java) as SASInterstitialAdapter
        } else {
            // Fresh request for the placement, limited to the INTERSTITIAL format.
            adLoadingManagerFactory(
                lazyContextInfo.value,
                adLifecycleController,
                remoteLoggerManager
            ).loadAd(adPlacement, SASInterstitialAdapter::class.java, listOf(SASAdFormatType.INTERSTITIAL)) as SASInterstitialAdapter
        }.apply {
            // Registering here routes the adapter's shown, failed-to-show, closed and clicked
            // events back to this manager.
            setInterstitialAdapterListener(this@SASInterstitialManager)
        }
        // Assigned only after an adapter is obtained; if loading throws, both fields stay as reset
        // left them.
        currentAdLifecycleController = adLifecycleController
    }

    // Reset

    private fun reset() {
        // The old adapter is destroyed before its reference is dropped, so it is not left alive
        // without an owner.
        currentSelectedAdapter?.onDestroy()
        currentSelectedAdapter = null
        currentAdLifecycleController = null
    }

    /**
     * On Activity destroyed.
     */
    fun onDestroy() {
        // Nothing to do for now
    }

    // Display

    /**
     * Show interstitial ad.
     *
     * If the ad is ready, the ad is shown and the listener "onInterstitialAdShown" is called.
     * Otherwise, the listener "onInterstitialAdFailedToShow" is triggered indicating the cause of the error.
     *
     * Note: "onInterstitialAdClosed" will be called when the ad is closed.
     */
    fun show() {
        // Only READY can show; LOADING, NOT_AVAILABLE and SHOWING all produce FAILED_TO_SHOW.
        when (adStatus) {
            SASAdStatus.READY -> {
                try {
                    // An exception thrown synchronously by the adapter takes the same failure path
                    // as a failure the adapter reports itself.
                    currentSelectedAdapter?.show()
                } catch (exception: Exception) {
                    onInterstitialAdFailedToShow(exception)
                }
            }
            else -> {
                val error = SASException(
                    SASException.Type.FAILED_TO_SHOW,
                    "There is no interstitial ad available."
                )
                onInterstitialAdFailedToShow(error)
            }
        }
    }

    // SASInterstitialAdapter.InterstitialAdapterListener

    override fun onInterstitialAdShown() {
        // Posted so the app sees the event on the handler thread chosen at loadAd.
        listenerHandler.post {
            SASLog.logInfo("SASInterstitialManager did show successfully")
            interstitialManagerListener?.onInterstitialAdShown()
        }
    }

    // A non-SASException is wrapped as UNKNOWN_ISSUE with its message, so the app always receives
    // a SASException.
    override fun onInterstitialAdFailedToShow(e: Exception) {
        listenerHandler.post {
            SASLog.logError("SASInterstitialManager did fail to show ad: $e")
            interstitialManagerListener?.onInterstitialAdFailedToShow(
                (e as? SASException) ?: SASException(
                    SASException.Type.UNKNOWN_ISSUE,
                    e.message
                )
            )
        }
    }

    // The callback is only posted, while reset runs at once; by the time the app's
    // onInterstitialAdClosed runs, adStatus is already NOT_AVAILABLE, so calling loadAd from it
    // starts a new load.
    override fun onInterstitialAdClosed() {
        listenerHandler.post {
            SASLog.logInfo("SASInterstitialManager did close")
            interstitialManagerListener?.onInterstitialAdClosed()
        }
        reset()
    }

    // Click events are only relayed; the adapter status is left unchanged.
    override fun onInterstitialAdClicked() {
        listenerHandler.post {
            SASLog.logInfo("SASInterstitialManager has been clicked")
            interstitialManagerListener?.onInterstitialAdClicked()
        }
    }
}
