/*
 * Sets up the application process: a Koin container for the data and forecast view model, a Coil
 * image loader with SVG and animated-image decoders, and an ad kit with app-open, fullscreen and
 * native placements. Ads are gated by preferences in a DataStore: a subscription flag or a low
 * launch counter turns them off, and onCreate bumps that counter once per process start. Activity
 * callbacks tie consent setup and placement auto-reload to MainActivity being resumed, while a
 * process-wide lifecycle observer shows the app-open ad on return to the foreground. Native ads
 * arrive through a listener and are published as a StateFlow for the UI.
 */
package com.ixsadex.villes

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.decode.SvgDecoder
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AATKitConfiguration
import com.taltator.addapptr.AATKitRuntimeConfiguration
import com.taltator.addapptr.AppOpenAdPlacement
import com.taltator.addapptr.Consent
import com.taltator.addapptr.FullscreenPlacement
import com.taltator.addapptr.ManagedConsent
import com.taltator.addapptr.NativeAdPlacement
import com.taltator.addapptr.NativePlacementListener
import com.taltator.addapptr.Placement
import com.taltator.addapptr.ad.NativeAdData
import com.taltator.addapptr.consent.CMP
import com.taltator.addapptr.consent.CMPGoogle
import com.ixsadex.villes.ui.screens.forecast.getDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.logger.Level
import com.ixsadex.villes.data.API
import com.ixsadex.villes.data.DataRepository
import com.ixsadex.villes.ui.screens.forecast.ForecastViewModel
import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin
import org.koin.dsl.KoinAppDeclaration
import org.koin.dsl.module

class WeatherApplication : Application(), ImageLoaderFactory {

    /**
     * Coil asks the factory for this when it needs its shared loader. SVG decoding is always
     * added; animated images go through the platform ImageDecoder on API 28 and above, which it
     * requires, and through GifDecoder on older devices.
     */
    override fun newImageLoader(): ImageLoader {
        return ImageLoader.Builder(applicationContext)
            .components {
                add(SvgDecoder.Factory())
                if (Build.VERSION.SDK_INT >= 28) {
                    add(ImageDecoderDecoder.Factory())
                } else {
                    add(GifDecoder.Factory())
                }
            }
            .build()
    }

    override fun onCreate() {
        super.onCreate()
        val app = this@WeatherApplication
        // Starts Koin with the Android context and the view model module; initKoin adds the common
        // module after these declarations.
        initKoin {
            androidLogger(Level.NONE)
            androidContext(app)
            modules(viewModelModule)
        }

        registerActivityLifecycleCallbacks(
            object : Application.ActivityLifecycleCallbacks {
                // The resumed activity's preferences collector, cancelled when it pauses
                private var resumedJob: Job? = null

                override fun onActivityResumed(activity: Activity) {
                    if (activity is MainActivity) {
                        // The job is kept so onActivityPaused can stop collecting. collectLatest
                        // restarts the block on each preference change, so consent and reload
                        // setup run again on every emission once the counter is at least 2.
                        resumedJob = activity.lifecycleScope.launch {
                            app.getDataStore().data.collectLatest { preferences ->
                                if ((preferences[LAUNCH_COUNT] ?: 0) >= 2) {

                                    // initialize and link the CMP
                                    val cmp: CMP = CMPGoogle(activity)
                                    // A new consent object is built on each pass and stored on the
                                    // application, replacing the previous one, then handed to
                                    // AATKit through a runtime reconfiguration.
                                    managedConsent = ManagedConsent(cmp, app, ManagedConsentCallback(activity))

                                    // tell CMP provider that the consent has changed
                                    managedConsent?.let {
                                        val newConfig = AATKitRuntimeConfiguration()
                                        newConfig.setConsent(it)
                                        AATKit.reconfigure(newConfig)
                                    }

                                    // signal onactivityresume
                                    AATKit.onActivityResume(activity)
                                    // start auto-reloading placements when in foreground
                                    if (adsEnabled) {
                                        appOpenPlacement?.startAutoReload()
                                        fullscreenPlacement?.startAutoReload()
                                    }
                                }
                            }
                        }
                    }
                }

                // Mirrors the resume path in reverse: placements stop reloading and AATKit is told
                // of the pause, and the collector is cancelled last so no further preference
                // emission restarts reloading after the pause.
                override fun onActivityPaused(activity: Activity) {
                    if (activity is MainActivity) {
                        // stop auto-reloading when going into background
                        appOpenPlacement?.stopAutoReload()
                        fullscreenPlacement?.stopAutoReload()
                        AATKit.onActivityPause(activity)
                        resumedJob?.cancel()
                    }
                }

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
                override fun onActivityStarted(activity: Activity) {}
                override fun onActivityStopped(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                override fun onActivityDestroyed(activity: Activity) {}
            }

        )

        // ProcessLifecycleOwner reports ON_RESUME when the app as a whole comes to the foreground,
        // not for each activity, so switching between activities does not trigger the app-open ad.
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event === Lifecycle.Event.ON_RESUME) {
                    if (adsEnabled) {
                        appOpenPlacement?.show()
                    }
                }
            }
        })


        // Placements are created only after AATKit.init, and their fields start null, so every use
        // elsewhere goes through a null-safe call.
        val atConfiguration = AATKitConfiguration(this)
        atConfiguration.setAlternativeBundleId("android.com.meteo.android")
        // create ConfigDelegate
        atConfiguration.setDelegate(ConfigDelegate())
        // create placements, init and reload
        AATKit.init(atConfiguration)
        AATKit.muteVideoAds(true)
        fullscreenPlacement = AATKit.createFullscreenPlacement("Fullscreen")
        appOpenPlacement = AATKit.createAppOpenAdPlacement("AppOpen")
        appOpenPlacement?.setListener(AppOpenListener())
        nativeAdPlacement = AATKit.createNativeAdPlacement("Native", true).apply {
            this?.setListener(object : NativePlacementListener {
                override fun onHaveAd(placement: Placement) {
                    // Reads the ad from the placement field rather than the callback argument and
                    // pushes it into the StateFlow, which emits only when the value differs from
                    // the current one.
                    _nativeAdData = nativeAdPlacement?.nativeAd
                    _nativeAdState.value = _nativeAdData
                    Log.w("TAG-Ads","have ad placement $placement $_nativeAdData ${nativeAdPlacement?.nativeAd} ${this@WeatherApplication.nativeAd}")
                    if (placement is NativeAdPlacement) {
                        Log.w("TAG-Ads","ad placement ${placement.nativeAd}")
                    }
                }
                override fun onNoAd(placement: Placement) {
                    Log.w("TAG-Ads","no ad placement $placement")
                }
                override fun onPauseForAd(placement: Placement) {
                    Log.w("TAG-Ads","pause for placement $placement")
                }
                override fun onResumeAfterAd(placement: Placement) {
                    Log.w("TAG-Ads","resume for placement $placement")
                }
            })
            this?.reload()
        }

        val scope = ProcessLifecycleOwner.get().lifecycleScope
        // Ad gating runs on the IO dispatcher for the process lifetime. Either subscription flag
        // disables ads; otherwise a launch counter of 2 or less does. Example: on the third start
        // the job below moves the counter from 2 to 3; the collector may first see 2 and disable
        // ads, then see 3 and, because adsEnabled is now false, call enabledAds.
        scope.launch(Dispatchers.IO) {
            getDataStore().data.collect {
                Log.w("TAG-Meteo","pref change "+it[booleanPreferencesKey("IS_SUB")])
                // subscribers and the first launches get no ads
                if (it[booleanPreferencesKey("IS_SUB")] == true) {
                    disableAds()
                } else if (it[booleanPreferencesKey("IS_SUB_API")] == true) {
                    disableAds()
                } else {
                    if ((it[LAUNCH_COUNT] ?: 0).toInt() <= 2) {
                        disableAds()
                    } else if (!adsEnabled) {
                        enabledAds()
                    }
                }
            }
        }
        scope.launch(Dispatchers.IO) {
            // Increments the counter once per process start; a missing key counts as 0, so the
            // first start stores 1.
            getDataStore().edit { settings ->
                val currentCounterValue = settings[LAUNCH_COUNT] ?: 0
                settings[LAUNCH_COUNT] = currentCounterValue + 1
            }
        }
    }

    var managedConsent: Consent? = null
    var appOpenPlacement: AppOpenAdPlacement? = null
    var fullscreenPlacement: FullscreenPlacement? = null
    private var nativeAdPlacement: NativeAdPlacement? = null

    private val _nativeAdState = MutableStateFlow<NativeAdData?>(null)
    val nativeAdState: StateFlow<NativeAdData?> = _nativeAdState
    private var _nativeAdData : NativeAdData? = null
    val nativeAd : NativeAdData?
        get() = _nativeAdData

    /**
     * Initialized at construction, before onCreate reads it; the same key drives the consent gate,
     * the ad gate and the increment.
     */
    val LAUNCH_COUNT = intPreferencesKey("launch_count")
    /**
     * Starts true, so ads are allowed until the first preference emission decides otherwise; read
     * by the resume callback, the app-open observer and showInterstitial, and written from the IO
     * collector.
     */
    var adsEnabled = true


    /**
     * Only stops auto-reload; a placement that is already loaded is not cleared here, which is why
     * the show paths check adsEnabled themselves.
     */
    fun disableAds() {
        Log.w("TAG-METEO","disable ads - ${adsEnabled}")
        adsEnabled = false
        appOpenPlacement?.stopAutoReload()
        fullscreenPlacement?.stopAutoReload()
    }

    fun enabledAds() {
        Log.w("TAG-METEO","enable ads - ${adsEnabled}")
        adsEnabled = true
        appOpenPlacement?.startAutoReload()
        fullscreenPlacement?.startAutoReload()
    }

    /**
     * Shows nothing while ads are disabled or before the fullscreen placement exists.
     */
    fun showInterstitial() {
        Log.w("TAG-METEO","show inter - ${adsEnabled}")
        if (adsEnabled) {
            fullscreenPlacement?.show()
        }
    }

    private fun reloadNativeAd() {
        nativeAdPlacement?.reload()
    }

    /**
     * Requests the next native ad once the current one has been displayed; nativeAdState keeps the
     * old value until onHaveAd delivers a new one.
     */
    fun markNativeAdAsShown() {
        reloadNativeAd()
    }

}

/**
 * Holds the container from the last initKoin call; null until then.
 */
var koinApp: Koin? = null

private val commonModule = module {
    // Both are singletons; DataRepository gets its constructor argument resolved from the
    // container when it is first requested.
    single { DataRepository(get()) }
    single { API() }
}

val viewModelModule = module {
    // factory creates a new ForecastViewModel on every request, with its dependency resolved from
    // the container.
    factory {
        ForecastViewModel(get())
    }
}

/**
 * Runs the caller's declarations first, then always adds commonModule, so callers need only pass
 * platform setup and extra modules.
 */
fun initKoin(appDeclaration: KoinAppDeclaration = {}): KoinApplication = startKoin {
    appDeclaration()
    modules(commonModule)
}.also { koinApp = it.koin }

/**
 * Starts Koin with only the common module and no Android context.
 */
fun initKoin(): KoinApplication = initKoin {}
