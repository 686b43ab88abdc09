/*
 * Loads one bidding ad for a placement in a background coroutine and reports the outcome to an
 * optional listener. loadAd refuses a new request while the previous job is still running.
 * Otherwise it launches loadAdCoroutine on the IO dispatcher. That method builds a remote logger
 * and an ad loading manager from the injectable factories, requests an ad for the single format
 * type and turns the first returned ad into a priced SASBiddingAdResponse. Every outcome is posted
 * through a Handler captured at each loadAd call, and currentLoadingJob is the shared state that
 * gates overlapping loads.
 */
package com.callara.displaysdk.bidding

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.callara.displaysdk.adadapter.SASAdAdapterSelectorImpl
import com.callara.displaysdk.adlifecycle.SASAdLifecycleController
import com.callara.displaysdk.adlifecycle.SASAdLifecycleControllerImpl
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
import com.callara.displaysdk.model.SASAdFormatType
import com.callara.displaysdk.model.SASAdPlacement
import com.callara.displaysdk.model.SASAdResponse
import com.callara.displaysdk.model.SASContextInfo
import com.callara.displaysdk.network.SASAdCallManagerImpl
import com.callara.displaysdk.remoteconfig.SASRemoteConfigManagerImpl
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManagerImpl
import com.callara.displaysdk.uicomponent.customerfeedback.SASCustomerFeedbackButtonView
import com.callara.displaysdk.util.SASClickThroughManagerImpl
import com.callara.displaysdk.util.SASConfiguration
import com.callara.displaysdk.util.SASConfigurationInterface
import com.callara.displaysdk.util.SASLibraryInfo
import com.callara.displaysdk.util.SASLog
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * [SASBiddingManager] is the class responsible for fetching bidding ads.
 *
 * @param contxt the Android [Context]
 * @property adPlacement the [SASAdPlacement] for which to load an ad
 * @property formatType the [SASBiddingAdFormatType] of the bidding ad
 * @property currency the [SASBiddingCurrency] for the ad price
 */
class SASBiddingManager(
    contxt: Context,
    val adPlacement: SASAdPlacement,
    val formatType: SASBiddingAdFormatType,
    val currency: SASBiddingCurrency,
    private val adLoadingManagerFactory: (
        SASContextInfo,
        SASAdLifecycleController,
        SASRemoteLoggerManager
    ) -> SASAdLoadingManager = { contextInfo, lifecycleController, remoteLoggerManager ->
        // The same remote logger is shared by the loading manager and the feedback controller
        val customerFeedbackRemoteLogger = SCSCustomerFeedbackRemoteLoggerImpl()
        SASAdLoadingManagerImpl(
            adProvider = SASAdProviderImpl(
                adCallManager = SASAdCallManagerImpl(contextInfo = contextInfo),
                adCallTimeout = SASConfiguration.adCallTimeout,
                preferredCurrency = currency
            ),
            adAdapterSelector = SASAdAdapterSelectorImpl(contxt),
            adLifecycleController = lifecycleController,
            remoteConfigManager = SASRemoteConfigManagerImpl(context = contxt),
            remoteLoggerManager = remoteLoggerManager,
            openMeasurementManager = SCSOpenMeasurementManager.getInstance(),
            customerFeedbackRemoteLoggerManager = customerFeedbackRemoteLogger,
            customerFeedbackController = SCSCustomerFeedbackControllerImpl(
                context = contxt,
                sdkVersion = contextInfo.libraryInfo.version,
                customerFeedbackRemoteLogger = customerFeedbackRemoteLogger,
                customerFeedbackButtonView = SASCustomerFeedbackButtonView(contxt),
                openUrl = { url -> SASClickThroughManagerImpl(contxt).open(url) }
            ),
            contextInfo = contextInfo,
            adConfiguration = SASConfiguration
        )
    },
    private val remoteLoggerManagerFactory: (
        SASAdFormatType,
        SASContextInfo,
        SASConfigurationInterface
    ) -> SASRemoteLoggerManager = { adFormatType, contextInfo, configuration ->
        SASRemoteLoggerManagerImpl(
            adFormatType = adFormatType,
            contextInfo = contextInfo,
            adConfiguration = configuration
        )
    },
    private val getCreationTimeLambda: () -> Long = { Date().time }
) {

    // Takes only the four public parameters, so the default loading-manager factory, logger
    // factory and clock are always used from this entry point.
    constructor(
        context: Context,
        adPlacement: SASAdPlacement,
        formatType: SASBiddingAdFormatType,
        currency: SASBiddingCurrency
    ) : this(
        contxt = context,
        adPlacement = adPlacement,
        formatType = formatType,
        currency = currency
    )

    // Kept so each load can hand its applicationContext to the lifecycle controller.
    private val context: Context = contxt

    // contextInfo is used to make an ad call.
    // It is created on first use, inside the loading coroutine.
    private val lazyContextInfo: Lazy<SASContextInfo> = lazy {
        // Built on the IO thread by the first load and then reused by every later load of this
        // manager, so the network type stays the one seen at that first load.
        SASContextInfo(
            SASLibraryInfo,
            SCSLibraryInfo.getSharedInstance(),
            SCSDeviceInfo,
            SCSIdentity(contxt, null),
            SCSAppUtil.getSharedInstance(contxt),
            SCSNetworkInfo.getNetworkType()
        )
    }

    /**
     * A listener which receives [BiddingManagerListener.onBiddingManagerAdLoaded]
     * and [BiddingManagerListener.onBiddingManagerAdFailedToLoad] callbacks.
     */
    var biddingManagerListener: BiddingManagerListener? = null

    // Non-null only while a load has been launched and has not yet finished; loadAd uses it to
    // reject overlapping calls.
    private var currentLoadingJob: Job? = null
    // Initially bound to the constructing thread's Looper, or the main Looper if that thread has
    // none; loadAd rebinds it on each call.
    private var listenerHandler = Handler(Looper.myLooper() ?: Looper.getMainLooper())

    /**
     * Load a bidding ad for the given parameters.
     */
    fun loadAd() {
        // Callbacks for this load arrive on the thread that called loadAd if it has a Looper, and
        // on the main thread otherwise.
        listenerHandler = Handler(Looper.myLooper() ?: Looper.getMainLooper())

        val job = currentLoadingJob

        // A job that exists but has not completed means a load is in flight; that load keeps
        // running and is not replaced.
        if (job != null && job.isCompleted.not()) {
            // The rejection goes to the listener asynchronously instead of being thrown, so the
            // caller sees the same callback path as for any other failure.
            listenerHandler.post {
                val sasBiddingException = SASException(SASException.Type.PENDING_AD_LOADING)
                SASLog.logError("SASBiddingManager did fail to load ad: $sasBiddingException")
                biddingManagerListener?.onBiddingManagerAdFailedToLoad(sasBiddingException)
            }
            return
        }

        // At this point the job is either null or already completed.
        reset()

        // Each call creates its own CoroutineScope on Dispatchers.IO, so the network work in
        // loadAdCoroutine runs off the caller's thread.
        currentLoadingJob = CoroutineScope(Dispatchers.IO).launch {
            try {
                val loadedBiddingAd = loadAdCoroutine()
                // The response is captured before posting, so the listener read at run time gets
                // it even if the listener was swapped meanwhile.
                listenerHandler.post {
                    SASLog.logInfo("SASBiddingManager did load ad successfully")
                    biddingManagerListener?.onBiddingManagerAdLoaded(loadedBiddingAd)
                }
            } catch (sasException: SASException) {
                // Only SASException is caught here; other exception types leave the coroutine
                // without a callback.
                listenerHandler.post {
                    SASLog.logError("SASBiddingManager did fail to load ad: $sasException")
                    biddingManagerListener?.onBiddingManagerAdFailedToLoad(sasException)
                }
            }
            // Cleared after the callback is posted, so a loadAd issued from the listener itself is
            // not rejected as pending.
            currentLoadingJob = null
        }
    }

    // Each call builds a fresh remote logger, lifecycle controller and loading manager, so
    // separate loads share no loading state besides the context info.
    private suspend fun loadAdCoroutine(): SASBiddingAdResponse {
        val internalFormatType = formatType.toInternalFormatType()
        val remoteLoggerManager = remoteLoggerManagerFactory(
            internalFormatType,
            lazyContextInfo.value,
            SASConfiguration
        )
        // The same remoteLoggerManager instance is given to both the lifecycle controller and the
        // loading manager, and the controller uses a lifecycle timeout of 0.
        val adLoadingManager = adLoadingManagerFactory(
            lazyContextInfo.value,
            SASAdLifecycleControllerImpl(
                context.applicationContext,
                mraidLifecycleTimeout = 0,
                remoteLoggerManager
            ),
            remoteLoggerManager
        )

        // Failures thrown by this call are outside the try below and reach loadAd unchanged.
        val sasAdResponse = adLoadingManager.loadBiddingAd(
            adPlacement = adPlacement,
            formatTypes = listOf(internalFormatType)
        )

        // Any exception in this block is mapped to one error: an empty ad list from first(), a
        // null biddingPriceCpm or biddingPriceCurrency hit by !!, or a failure in
        // SASBiddingCurrency.fromString.
        return try {
            // Only the first ad is kept; any further ads in the response are dropped.
            val ad = sasAdResponse.ads.first()
            // The price pairs the ad's CPM with its parsed currency, for example 2.5 with a
            // currency string. creationTime comes from the clock lambda, which by default gives
            // current epoch milliseconds.
            SASBiddingAdResponse(
                adPlacement = adPlacement,
                adPrice = SASBiddingAdPrice(
                    ad.biddingPriceCpm!!,
                    SASBiddingCurrency.fromString(ad.biddingPriceCurrency!!)
                ),
                formatType = formatType,
                adResponse = SASAdResponse(listOf(ad), null),
                creationTime = getCreationTimeLambda()
            )
        } catch (exception: Exception) {
            // The original exception is not attached, so the listener only receives
            // AD_LOADING_ERROR with this fixed message.
            throw SASException(
                SASException.Type.AD_LOADING_ERROR,
                "The received ad does not contain valid bidding price information"
            )
        }
    }

    private fun reset() {
        // Cancelling a null or already completed job has no effect.
        currentLoadingJob?.cancel()
    }

    /**
     * A listener which receives callbacks for loaded ads.
     */
    interface BiddingManagerListener {

        /**
         * This method is invoked when the [SASBiddingManager] did successfully load
         * a [SASBiddingAdResponse].
         *
         * @param biddingAdResponse the [SASBiddingAdResponse] for the previously called
         * [SASBiddingManager.loadAd].
         */
        fun onBiddingManagerAdLoaded(biddingAdResponse: SASBiddingAdResponse)

        /**
         * This method is invoked when the [SASBiddingManager] did fail to load
         * a [SASBiddingAdResponse].
         *
         * @param e the exception that occurred while loading the ad
         */
        fun onBiddingManagerAdFailedToLoad(e: SASException)
    }
}
