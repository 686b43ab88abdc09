/*
 * Keeps a queue of preloaded banner layouts for one placement, filling it up to the configured
 * size through an infeed banner placement and handing banners out through consume. fillCache works
 * out how many slots are missing and calls requestAd for each one. Each request's completion
 * listener either queues the banner or posts a delayed retry whose interval doubles after every
 * failure. The queue, the in-flight requests and the pending retry runnables are shared state,
 * changed under the instance's monitor. Frequency capping gates both consume and filling, and
 * activity pause or resume stops or restarts loading; destroy ends the cache for good.
 */
package com.taltator.addapptr.internal

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.taltator.addapptr.AATKit
import com.taltator.addapptr.BannerCache
import com.taltator.addapptr.BannerCacheConfiguration
import com.taltator.addapptr.BannerConfiguration
import com.taltator.addapptr.BannerPlacementLayout
import com.taltator.addapptr.BannerRequest
import com.taltator.addapptr.BannerRequestCompletionListener
import com.taltator.addapptr.BannerRequestError
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.ImpressionListener
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.config.Config
import com.taltator.addapptr.internal.config.PlacementConfig
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.ObservableQueue
import com.taltator.addapptr.internal.module.PlacementHistoryInfo
import com.taltator.addapptr.internal.module.Timer
import com.taltator.addapptr.internal.module.debugscreen.PlacementDebugInfo
import kotlin.math.min

/**
 * With the defaults, the placement gets an InfeedConfigsHandler and BannerSize.MultipleSizes.
 * Passing shouldUseFC as false leaves frequencyCapHandler null, and every cap check then reads as
 * "not capped".
 */
class BannerCacheImplementation(
    cacheConfiguration: BannerCacheConfiguration,
    infeedPlacementData: InfeedPlacementData = InfeedPlacementData(
        InfeedConfigsHandler(),
        BannerSize.MultipleSizes,
        false
    ),
    shouldUseFC: Boolean = true
) : BannerCache, InternalPlacement, ObservableQueue.Listener {

    override var cacheStatusDelegate: BannerCache.CacheStatusDelegate? = null
    /**
     * Built from the argument; all later reads and writes of requestConfiguration, delegate, size
     * and retryInterval go through this object, not the caller's.
     */
    private val configuration: BannerCacheConfiguration = BannerCacheConfiguration(cacheConfiguration)
    /**
     * Bound to the creating thread's looper, or to the main looper if that thread has none.
     * Delegate callbacks and retry runnables run here.
     */
    private val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    /**
     * Requests handed to the placement and not yet completed or cancelled; each one fills a slot
     * in fillCache's count.
     */
    private val runningRequests: MutableList<BannerRequest> = ArrayList()
    /**
     * Retries posted on handler after a failed load. Each one also fills a slot, so fillCache does
     * not send extra requests during backoff.
     */
    internal val bannerReloadRunnables: MutableList<Runnable> = ArrayList()
    /**
     * The cache registers itself as the queue's listener, so queue size changes reach
     * onListSizeChanged.
     */
    internal val loadedBanners: ObservableQueue<BannerPlacementLayout> = ObservableQueue(this)
    /**
     * Null when the placement could not be created; checkDestroyedOrFailedToInitialize then makes
     * every guarded public call a no-op.
     */
    internal val bannerPlacement: InfeedBannerPlacementImplementation?
    private var shouldNotifyDelegate: Boolean = true
    /**
     * Milliseconds, e.g. a retryInterval of 5 gives 5000. This initializer writes the field
     * directly and bypasses the 160000 cap in hardRetryInterval's setter.
     */
    private var timeInterval: Int = cacheConfiguration.retryInterval * 1000
    private val bannerCacheRetryIntervalMultiplier: Int = 2
    /**
     * Consecutive failed loads. A successful load resets it to 0; requestAd uses it to throttle.
     */
    private var noFills = 0
    private val _name: String = cacheConfiguration.placementName
    /**
     * Starts at 0, so the first consume always passes the minimum delay check.
     */
    private var consumptionTimestamp: Long = 0
    private val frequencyCapHandler: FrequencyCappingHandler? =
        if (shouldUseFC) FrequencyCappingHandler(cacheConfiguration.placementName) else null
    /**
     * Set while a frequency cap blocks loading; it calls fillCache again shortly before the cap
     * ends.
     */
    private var fillCacheFCTimer: Timer? = null
    private var destroyed = false

    /**
     * manualAdSpaceCounting is enabled because consume counts ad spaces itself through
     * countAdSpace.
     */
    init {
        val configuration = BannerConfiguration()
        configuration.manualAdSpaceCounting = true
        // The pair holds the placement and, as its second value, an activity that may be null.
        val pair = AATKit.createBannerPlacementForCache(
            cacheConfiguration.placementName,
            configuration, this, infeedPlacementData
        )
        if (pair == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(
                    Log.ERROR,
                    Logger.formatMessage(
                        this,
                        "Failed to create banner placement with name:" + cacheConfiguration.placementName + " for" +
                            " banner cache:" + this + ", cache will not work."
                    )
                )
            }
            bannerPlacement = null
        } else {
            // A null first value is treated the same as a null pair: the cache stays unusable.
            bannerPlacement = pair.first as InfeedBannerPlacementImplementation?
            if (bannerPlacement == null) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.log(
                        Log.ERROR,
                        Logger.formatMessage(
                            this,
                            "Failed to create banner placement with name:" + cacheConfiguration.placementName + " for" +
                                " banner cache:" + this + ", cache will not work."
                        )
                    )
                }
            } else {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(
                        Log.VERBOSE,
                        Logger.formatMessage(
                            this,
                            "Created banner cache:" + this + " with placement name:" + cacheConfiguration.placementName
                        )
                    )
                }
            }
            // Calling onResume here starts loading at once. It works because every field that
            // fillCache reads is declared above this block, and Kotlin runs initializers in
            // declaration order.
            val activity = pair.second
            if (activity != null) {
                onResume(activity)
            }
        }
    }

    /**
     * Setter caps the value at 160000 ms. For example, 5000 doubled per failure gives 10000,
     * 20000, 40000, 80000, 160000, and then 320000 is stored as 160000.
     */
    var hardRetryInterval: Int
        get() = timeInterval
        set(value) {
            timeInterval = min(value, 160000)
        }

    /**
     * The stored field serves the getter; each assignment is also forwarded to the placement.
     */
    override var collapsibleBannerOptions: CollapsibleBannerOptions? = null
        set(value) {
            field = value
            bannerPlacement?.collapsibleBannerOptions = value
        }

    override val name: String
        get() = _name

    /**
     * Reads and writes go straight to the placement. Writes are dropped after destroy or a failed
     * init.
     */
    override var impressionListener: ImpressionListener?
        get() = bannerPlacement?.impressionListener
        set(value) {
            if (checkDestroyedOrFailedToInitialize("setImpressionListener")) {
                return
            }
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(this, "Setting impression listener $value for cache $this")
                )
            }
            bannerPlacement?.impressionListener = value
        }

    /**
     * Same pass-through as impressionListener, with the same guard on writes.
     */
    override var statisticsListener: AATKit.StatisticsListener?
        get() = bannerPlacement?.statisticsListener
        set(value) {
            if (checkDestroyedOrFailedToInitialize("setStatisicsListener")) {
                return
            }
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(this, "Setting statistics listener $value for cache $this.")
                )
            }
            bannerPlacement?.statisticsListener = value
        }

    /**
     * Always stores the new request configuration and resets the retry interval to the configured
     * base.
     */
    override fun updateRequestConfiguration(requestConfiguration: BannerRequest?, shouldRefresh: Boolean) {
        if (checkDestroyedOrFailedToInitialize("updateRequestConfiguration")) {
            return
        }
        if (Logger.isLoggable(Log.VERBOSE)) {
            val message = "Updating request configuration with configuration:$requestConfiguration, shouldRefresh:" +
                "$shouldRefresh for cache:$this"
            Logger.log(
                Log.VERBOSE,
                Logger.formatMessage(this, message)
            )
        }
        configuration.requestConfiguration = requestConfiguration
        // retry interval is configured in seconds, stored in milliseconds
        hardRetryInterval = configuration.retryInterval * 1000
        // Order matters here. Clearing and cancelling first lets fillCache count zero loaded
        // banners, requests and retries, so it requests a full cache with the new configuration.
        // Resetting shouldNotifyDelegate makes the next load post firstBannerLoaded again.
        if (shouldRefresh) {
            shouldNotifyDelegate = true
            clearCache()
            cancelRunningRequests()
            fillCache()
        }
    }

    /**
     * Delegates to consume(false): not forced, with ad space counting.
     */
    @Synchronized
    override fun consume(): BannerPlacementLayout? {
        return consume(false)
    }

    /**
     * @param force used to override [BannerCacheConfiguration.minDelayMillis]
     */
    @Synchronized
    override fun consume(force: Boolean): BannerPlacementLayout? {
        // The public overload always counts an ad space; only the internal overload can skip
        // counting.
        return consume(true, force)
    }

    /**
     * Checks run in order: destroyed or failed init, impression cap, minimum delay, ad space
     * counting, poll, refill. An early null return skips counting and refill.
     */
    internal fun consume(shouldCountAdSpace: Boolean, force: Boolean): BannerPlacementLayout? {
        if (checkDestroyedOrFailedToInitialize("consume")) {
            return null
        }
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(
                Log.VERBOSE,
                Logger.formatMessage(this, "Called consume method with param force=$force")
            )
        }
        if (frequencyCapHandler?.isImpressionFrequencyCapReached() == true) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(this, "Frequency cap reached, consume method returning null")
                )
            }
            return null
        }
        // Example: minDelayMillis 1000, last consumption at 5000, now 5600. The diff of 600
        // returns null unless force is true.
        val now = System.currentTimeMillis()
        val diff = now - consumptionTimestamp
        if (diff < configuration.minDelayMillis && !force) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(this, "Minimum delay between \"consume\" calls not reached, returning null")
                )
            }
            return null
        }
        // Counted before polling, so a call that finds the queue empty still counts an ad space. A
        // null cap handler also counts.
        if (shouldCountAdSpace && frequencyCapHandler?.isAdspaceFrequencyCapReached() != true) {
            bannerPlacement?.countAdSpace()
            frequencyCapHandler?.onNewAdspaceDuringSession()
            frequencyCapHandler?.onNewAdspace()
        }
        // Returns null when the queue is empty.
        val layout = loadedBanners.poll()
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(
                Log.VERBOSE,
                Logger.formatMessage(this, "Consuming banner from cache:$this, returning:$layout")
            )
        }
        layout?.also {
            // Clearing the listener stops handleAdExpired from removing and destroying a banner
            // the caller now holds. The timestamp moves only when a banner is returned, so empty
            // polls do not restart the delay.
            it.setExpirationListener(null)
            consumptionTimestamp = now
            frequencyCapHandler?.handleAdShown()
        }
        // Runs whether or not a banner was returned, so the slot just freed is requested again.
        fillCache()
        return layout
    }

    override fun destroy() {
        if (checkDestroyedOrFailedToInitialize("destroy")) {
            return
        }
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Destroying cache:$this"))
        }
        // destroyed is set last, after requests and the frequency cap timer are cancelled and
        // banners are destroyed. Later public calls then return early through
        // checkDestroyedOrFailedToInitialize.
        PlacementBuilder.destroyBannerCache(this)
        cancelRunningRequests()
        fillCacheFCTimer?.destroy()
        fillCacheFCTimer = null
        clearCache()
        // With the delegate cleared, no later load result reaches the caller's delegate through
        // this configuration.
        configuration.delegate = null
        configuration.requestConfiguration = null
        destroyed = true
    }

    /**
     * The placement is resumed before fillCache, which returns early while the placement reports
     * its activity as not resumed.
     */
    override fun onResume(activity: Activity) {
        bannerPlacement?.onResume(activity)
        frequencyCapHandler?.onResume()
        fillCache()
    }

    /**
     * Stops in-flight requests, pending retries and the cap timer. Queued banners stay, and
     * noFills and the retry interval are kept.
     */
    override fun onPause() {
        bannerPlacement?.onPause()
        frequencyCapHandler?.onPause()
        cancelRunningRequests()
        fillCacheFCTimer?.destroy()
        fillCacheFCTimer = null
    }

    /**
     * True while any request is in flight or any retry is still waiting on handler.
     */
    internal val isRunning: Boolean
        get() = runningRequests.isNotEmpty() || bannerReloadRunnables.isNotEmpty()

    /**
     * Returns true when the caller must stop. The failed-init case is checked first and logged as
     * an error; it holds even before destroy.
     */
    private fun checkDestroyedOrFailedToInitialize(methodName: String): Boolean {
        if (bannerPlacement == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(
                    Log.ERROR,
                    Logger.formatMessage(this, "Cannot execute method $methodName, BannerCache was not created" +
                        " properly.")
                )
            }
            return true
        }
        if (destroyed) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(
                    Log.WARN,
                    Logger.formatMessage(this, "Cannot execute method $methodName, BannerCache is already" +
                        " destroyed!")
                )
            }
        }
        return destroyed
    }

    /**
     * Deficit example: size 3, 1 loaded, 1 running, 0 retries gives 1 request. On the first pass
     * with a positive deficit, shouldCacheAdditionalAdAtStart adds one more; that flag is cleared
     * only on such a pass.
     */
    @Synchronized
    private fun fillCache() {
        // With no cap handler the result is null, not false, and filling continues.
        if (frequencyCapHandler?.canLoadAdsForCache() == false) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(this, "Frequency cap reached, ads will not be loaded")
                )
            }
            prepareFrequencyCapTimer()
            return
        }
        if (bannerPlacement?.isActivityResumed == false) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(this, "Cannot fill cache, activity is paused")
                )
            }
            return
        }
        var requestCount = configuration.size - loadedBanners.size - runningRequests.size - bannerReloadRunnables.size
        if (requestCount > 0) {
            if (configuration.shouldCacheAdditionalAdAtStart()) {
                requestCount++
            }
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(this, "Banner cache $this will request:$requestCount banners.")
                )
            }
            configuration.setShouldCacheAdditionalAdAtStart(false)
            // Each requestAd may still return early because of the noFills throttle, so fewer
            // requests than counted may start.
            for (i in 0 until requestCount) {
                requestAd()
            }
        }
    }

    /**
     * Treats the cap end as milliseconds, as the /1000 in the log shows. The timer fires 60000 ms
     * early, e.g. a cap ending in 300000 ms gives 240000 ms. Any previous timer is destroyed
     * first, and the fill it triggers rechecks the cap.
     */
    private fun prepareFrequencyCapTimer() {
        val capEndsAfter = frequencyCapHandler?.frequencyCapEndsAfter() ?: return
        val timerDelay = capEndsAfter - 60000
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE,
                    Logger.formatMessage(this, "Will try filling the cache after ${timerDelay / 1000}s"))
        }
        fillCacheFCTimer?.destroy()
        fillCacheFCTimer = Timer(timerDelay, { fillCache() }, false, false).also { it.start() }
    }

    /**
     * Destroys every queued layout before emptying the queue, so the removed banners are not left
     * alive.
     */
    @Synchronized
    private fun clearCache() {
        for (layout in loadedBanners) {
            layout.destroy()
        }
        loadedBanners.clear()
    }

    @Synchronized
    private fun cancelRunningRequests() {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Canceling running requests"))
        }
        // Iterates over a copy after clearing the list, so cancel does not act on the list being
        // iterated. Cancelled requests that complete take neither branch of the completion
        // listener, so they schedule no retry.
        val requestListCopy = ArrayList(runningRequests)
        runningRequests.clear()
        for (request in requestListCopy) {
            bannerPlacement?.cancel(request)
        }
        // Removes the posted retries from handler so they never run fillCache.
        for (runnable in bannerReloadRunnables) {
            handler.removeCallbacks(runnable)
        }
        bannerReloadRunnables.clear()
    }

    @Synchronized
    internal fun handleAdExpired(layout: BannerPlacementLayout?) {
        if (destroyed) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(this, "Ad expiration ignored, banner cache has been destroyed")
                )
            }
            return
        }
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Ad has expired ad will be removed from cache"))
        }
        loadedBanners.remove(layout!!)
        layout.destroy()
        if (bannerPlacement?.isActivityResumed == true) {
            requestAd()
        }
    }

    @Synchronized
    internal fun requestAd() {
        if (bannerPlacement?.isActivityResumed == false) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Cannot request ad, activity is paused"))
            }
            return
        }
        if (destroyed) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Cannot request ad, cache is destroyed"))
            }
            return
        }
        if (noFills >= configuration.size) {
            if (runningRequests.size + bannerReloadRunnables.size >= 1) {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(
                        Log.VERBOSE,
                        Logger.formatMessage(
                            this,
                            "Ad will not be requested due to number of failed requests:$noFills and reload request" +
                                " already being posted (Running requests: ${runningRequests.size}, reload runnables" +
                                " posted: ${bannerReloadRunnables.size})."
                        )
                    )
                }
                return
            }
        }
        // Each request takes its delegate, sizes and targeting from the stored request
        // configuration; with none stored, all of them are null.
        val request = BannerRequest(configuration.requestConfiguration?.delegate)
        request.bannerSizes = configuration.requestConfiguration?.bannerSizes
        request.targetingInformation = configuration.requestConfiguration?.targetingInformation
        request.contentTargetingUrl = configuration.requestConfiguration?.contentTargetingUrl
        request.multiContentTargetingUrls = configuration.requestConfiguration?.multiContentTargetingUrls
        // Added before the placement call, so a completion arriving during that call finds the
        // request to remove.
        runningRequests.add(request)
        bannerPlacement?.requestAd(request, createRequestCompletionListener(request))
    }

    private fun createRequestCompletionListener(request: BannerRequest): BannerRequestCompletionListener {
        return object : BannerRequestCompletionListener {
            override fun onRequestCompleted(
                bannerPlacementLayout: BannerPlacementLayout?,
                error: BannerRequestError?
            ) {
                // Uses the same monitor as the @Synchronized methods, so the shared lists and
                // counters change under one lock.
                synchronized(this@BannerCacheImplementation) {
                    runningRequests.remove(request)
                    if (bannerPlacementLayout != null) {
                        noFills = 0
                        // A success resets the backoff, so the next failure waits the base
                        // interval again.
                        hardRetryInterval = configuration.retryInterval * 1000
                        if (Logger.isLoggable(Log.VERBOSE)) {
                            Logger.log(
                                Log.VERBOSE,
                                Logger.formatMessage(
                                    this@BannerCacheImplementation,
                                    "Banner:$bannerPlacementLayout added to cache:" + "${this@BannerCacheImplementation}"
                                )
                            )
                        }
                        bannerPlacementLayout.setExpirationListener(object : Ad.ExpirationListener {
                            override fun onExpired() {
                                handleAdExpired(bannerPlacementLayout)
                            }
                        })
                        loadedBanners.add(bannerPlacementLayout)
                        // The first load posts firstBannerLoaded on handler. Later loads call
                        // bannerAdLoaded directly, under the lock, and only for an internal
                        // delegate. The flag is cleared even when no delegate was set.
                        if (shouldNotifyDelegate && configuration.delegate != null) {
                            if (Logger.isLoggable(Log.VERBOSE)) {
                                Logger.log(
                                    Log.VERBOSE,
                                    Logger.formatMessage(
                                        this@BannerCacheImplementation,
                                        "Banner cache:${this@BannerCacheImplementation} notifying delegate:" + configuration.delegate
                                    )
                                )
                            }
                            configuration.delegate?.let {
                                handler.post { it.firstBannerLoaded() }
                            }
                        } else {
                            val delegate = configuration.delegate
                            if (delegate is BannerCacheInternalDelegate) {
                                delegate.bannerAdLoaded()
                            }
                        }
                        shouldNotifyDelegate = false
                        // Refills the remaining slots. Since noFills is now 0, the one-outstanding
                        // backoff throttle no longer applies.
                        fillCache()
                    } else if (!request.isCancelled) {
                        val delegate = configuration.delegate
                        if (delegate is BannerCacheInternalDelegate) {
                            delegate.bannerAdFailedToLoad()
                        }
                        noFills++
                        if (Logger.isLoggable(Log.VERBOSE)) {
                            Logger.log(
                                Log.VERBOSE,
                                Logger.formatMessage(
                                    this@BannerCacheImplementation,
                                    "Failed to load banner for queue, error:" + error?.message
                                )
                            )
                        }
                        // The runnable removes itself and then calls fillCache, not requestAd, so
                        // the number of requests is worked out again when it runs.
                        val runnable = object : Runnable {
                            override fun run() {
                                synchronized(this@BannerCacheImplementation) {
                                    bannerReloadRunnables.remove(this)
                                    fillCache()
                                }
                            }
                        }
                        bannerReloadRunnables.add(runnable)
                        // Posted with the current interval, which is then doubled through the
                        // capped setter. A 10 s base gives retry delays of 10000, 20000, 40000,
                        // 80000 and 160000 ms, then stays at 160000.
                        handler.postDelayed(runnable, hardRetryInterval.toLong())
                        hardRetryInterval *= bannerCacheRetryIntervalMultiplier
                        if (Logger.isLoggable(Log.VERBOSE)) {
                            Logger.log(
                                Log.VERBOSE,
                                Logger.formatMessage(this@BannerCacheImplementation, "New retry interval $hardRetryInterval")
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Pass-through to the placement, as are distributeAdConfigsWithSize, enableCreativeHistory and
     * getCreativeHistory.
     */
    override fun configsFinishedDownloading() {
        bannerPlacement?.configsFinishedDownloading()
    }

    override fun onConfigDownloaded(placementConfigs: List<PlacementConfig?>?) {
        // Picks the entry matching this cache's name and applies it to both the frequency cap
        // handler and the placement.
        val config = PlacementConfigPicker.selectPlacementConfig(placementConfigs, name)
        applyPlacementConfig(config)
    }

    override fun distributeAdConfigsWithSize(config: Config) {
        bannerPlacement?.distributeAdConfigsWithSize(config)
    }

    fun applyPlacementConfig(placementConfig: PlacementConfig?) {
        frequencyCapHandler?.applyPlacementConfig(placementConfig)
        bannerPlacement?.applyPlacementConfig(placementConfig)
    }

    /**
     * Reads as false when the placement could not be created.
     */
    override val isActivityResumed: Boolean
        get() = bannerPlacement?.isActivityResumed ?: false

    override fun onListSizeChanged(oldSize: Int, newSize: Int) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(
                Log.VERBOSE,
                Logger.formatMessage(this, "Cache size changed, old size: $oldSize, new size: $newSize")
            )
        }
        // Only the changes empty→non-empty and non-empty→empty post a callback; for example, 2→1
        // posts nothing. The delegate is captured first, so the posted call uses the one set when
        // the change happened.
        val savedDelegate = cacheStatusDelegate
        savedDelegate ?: return
        if (oldSize == 0 && newSize > 0) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Cache is no longer empty"))
            }
            handler.post { savedDelegate.cacheIsNoLongerEmpty() }
        } else if (oldSize > 0 && newSize == 0) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Cache became empty"))
            }
            handler.post { savedDelegate.cacheIsEmpty() }
        }
    }

    override fun enableCreativeHistory(capacity: Int) {
        bannerPlacement?.enableCreativeHistory(capacity)
    }

    override fun getCreativeHistory(): Array<PlacementHistoryInfo>? {
        return bannerPlacement?.getCreativeHistory()
    }

    /**
     * Used in this class's log messages; it shows only the configuration.
     */
    override fun toString(): String {
        return "BannerCache{" +
            "configuration=" + configuration +
            '}'
    }

    /**
     * Placement-derived fields fall back to 0, empty, false or null when the placement is missing.
     */
    override fun getDebugInfo(): PlacementDebugInfo {
        return PlacementDebugInfo(
            name,
            "BannerCache",
            frequencyCapHandler?.getDebugInfo(),
            0,
            bannerPlacement?.initialDelay ?: 0,
            bannerPlacement?.remainingTimeBeforeStartLoading ?: 0,
            bannerPlacement?.loadedAdNames ?: "",
            bannerPlacement?.provider?.isLoading ?: false,
            bannerPlacement?.isAdQualityActive ?: false,
            bannerPlacement?.placementHistory?.toTypedArray(),
            bannerPlacement?.lastShownAd
        )
    }
}
