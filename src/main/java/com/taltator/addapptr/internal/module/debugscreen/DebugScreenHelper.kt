/*
 * Turns a phone shake into an on-screen debug dialog and builds text that describes the current
 * SDK state. enableDebugScreen attaches a ShakeDetector to the accelerometer, but only if the
 * sensor's range passes a minimum. A shake calls showDebugDialog, which opens
 * AATKitDebugShakeHomeDialog on the delegate's current activity with a fresh debugInfoObject. The
 * host must call handleActivityPause and handleActivityResume so the detector is removed in the
 * background and added back on return. debugInfoObject gathers placements, network lists, consent,
 * test mode, extra SDKs, device model and advertising ID. getDebugInfo and
 * getDebugInfoForShakeHome format that data, with each section kept or dropped by the optional
 * configuration.
 */
package com.taltator.addapptr.internal.module.debugscreen

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager

import com.taltator.addapptr.AATKitDebugScreenConfiguration
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.internal.CMPImplementation
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.PlacementBuilder
import com.taltator.addapptr.internal.SupportedNetworks
import com.taltator.addapptr.internal.Version
import com.taltator.addapptr.internal.ad.networkhelpers.PrebidHelper
import com.taltator.addapptr.internal.http.AdRequestParams
import com.taltator.addapptr.internal.module.AdvertisingIdHelper
import com.taltator.addapptr.internal.module.ShakeDetector
import com.taltator.addapptr.internal.module.debugscreen.test.AATKitDebugShakeHomeDialog

/**
 * The delegate is read on each use: application supplies the sensor service and activity is the
 * screen the dialog is shown on, so the state below belongs to one instance.
 */
internal class DebugScreenHelper(private val delegate: Delegate) {
    /**
     * Null until configureDebugScreen runs; every section check uses `!= false`, so a null
     * configuration shows all sections.
     */
    private var configuration: AATKitDebugScreenConfiguration? = null
    private var sensorManager: SensorManager? = null
    private var accelerometer: Sensor? = null
    private var debugDialog: AlertDialog? = null
    /**
     * Reused until it is no longer showing; showDebugDialog builds a new dialog only when none
     * exists or the current one is hidden.
     */
    var dialog: AATKitDebugShakeHomeDialog? = null
    /**
     * Set only once an accelerometer passes the range check; it guards enable, disable and resume
     * so the detector is not registered twice by repeated enable calls.
     */
    private var debugScreenEnabled = false
    private var shakeDetector: ShakeDetector? = null
    /**
     * Checked by showDebugDialog, where true blocks a new dialog, and by onActivityResume, where
     * true shows the dialog again.
     */
    private var showingDebugDialog = false

    fun configureDebugScreen(configuration: AATKitDebugScreenConfiguration) {
        this.configuration = configuration
    }

    /**
     * With registerListener false the screen is marked enabled, but the detector starts listening
     * only on a later handleActivityResume.
     */
    fun enableDebugScreen(registerListener: Boolean) {
        if (!debugScreenEnabled) {
            sensorManager = delegate.application.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            accelerometer?.let {
                // Range is compared against 19. A sensor reporting 39.2 passes; one reporting 9.8
                // leaves the debug screen disabled and nothing registered.
                if (it.maximumRange >= MIN_ACCELEROMETER_RANGE) {
                    debugScreenEnabled = true
                    // The detector is built once and kept across disable and enable cycles, so
                    // registerListener and unregisterListener always get the same listener object.
                    if (shakeDetector == null) {
                        shakeDetector = ShakeDetector(
                            it.maximumRange,
                            object : ShakeDetector.OnShakeListener {
                                override fun onShake() {
                                    showDebugDialog()
                                }
                            }
                        )
                    }
                    if (registerListener) {
                        // SENSOR_DELAY_UI is the Android rate for UI-level updates, which is
                        // enough for shake detection.
                        sensorManager?.registerListener(shakeDetector, it, SensorManager.SENSOR_DELAY_UI)
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the delegate has no activity or it is finishing. The dialog is created
     * inside runOnUiThread because Android dialogs must be built on the UI thread, and the showing
     * check runs there too.
     */
    fun showDebugDialog() {
        delegate.activity?.let { activity ->
            if (!activity.isFinishing && !showingDebugDialog) {
                activity.runOnUiThread {
                    if (dialog == null || dialog?.isShowing == false) {
                        // debugInfoObject is read at this moment, so the dialog shows the state as
                        // of the shake, not later changes.
                        dialog = AATKitDebugShakeHomeDialog(activity, configuration, debugInfoObject)
                        dialog?.show()
                    }
                }
            }
        }
    }

    fun disableDebugScreen() {
        if (debugScreenEnabled) {
            // Removing the same detector instance that was registered stops shake callbacks until
            // the screen is enabled again.
            sensorManager?.unregisterListener(shakeDetector)
            debugScreenEnabled = false
        }
    }

    /**
     * Re-shows the dialog on the resumed activity when the flag is set, so a dialog lost with the
     * old activity can reappear.
     */
    fun onActivityResume(activity: Activity) {
        if (showingDebugDialog && !activity.isFinishing) {
            activity.runOnUiThread { showDebugDialog() }
        }
    }

    /**
     * Must follow handleActivityPause, which removed the listener. The enabled check keeps a
     * disabled debug screen from listening.
     */
    fun handleActivityResume() {
        if (debugScreenEnabled) {
            sensorManager?.registerListener(shakeDetector, accelerometer, SensorManager.SENSOR_DELAY_UI)
        }
    }

    /**
     * Stops sensor use while the activity is paused. The enabled flag is left as it is so resume
     * can register again. debugDialog is then dismissed and cleared.
     */
    fun handleActivityPause() {
        if (debugScreenEnabled) {
            sensorManager?.unregisterListener(shakeDetector)
        }
        debugDialog?.dismiss()
        debugDialog = null
    }

    /**
     * Computed anew on every read, with nothing cached, so each caller gets the current
     * placements, networks and consent.
     */
    val debugInfoObject: AATKitDebugInfo
        get() {
            val placementDebugInfo: List<PlacementDebugInfo> =
                PlacementBuilder.getPlacements().map { it.debugInfo }

            val availableAdNetworks: List<AdNetwork> = SupportedNetworks.getNetworks().toList()
            val disabledAdNetworks: List<AdNetwork> = SupportedNetworks.getDisabledNetworks().toList()
            val removedAdNetworks: List<AdNetwork> = SupportedNetworks.getNetworksWithRemovedSdks().toList()
            val unsupportedAdNetworks: List<AdNetwork> = SupportedNetworks.getUnsupportedNetworks().toList()

            val deviceType = AdRequestParams.getModel()
            // Null when no consent configuration exists or it is not a ConsentImplementation; the
            // three consent fields passed below are then null.
            val consent = ConsentHelper.configuration?.consent as? ConsentImplementation

            var testId: Int? = null
            var testBundleId: String? = null
            // A test bundle takes priority over a numeric test ID, and ID 0 counts as none. For
            // example, bundle "b" with ID 5 reports only the bundle; no bundle with ID 0 leaves
            // both null.
            if (AdRequestParams.getTestAppBundle() != null) {
                testBundleId = AdRequestParams.getTestAppBundle()
            } else if (AdRequestParams.getTestAppId() != 0) {
                testId = AdRequestParams.getTestAppId()
            }

            val extraSDKs: MutableList<String> = mutableListOf()
            // Extra SDKs are found at runtime: Prebid through its helper flag, the two CMP
            // libraries through class lookup.
            if (PrebidHelper.hasPrebidLibrary) {
                extraSDKs.add("Prebid SDK")
            }
            addSDKIfClassExists(extraSDKs, "SourcePoint CMP", "com.sourcepoint.cmplibrary.SpClient")
            addSDKIfClassExists(extraSDKs, "GoogleUserMessagingPlatform", "com.google.android.ump.UserMessagingPlatform")

            return AATKitDebugInfo(
                testBundleId, testId, consent?.consentType, consent?.getConsentStringVersion(),
                consent?.getUsedConsent(), placementDebugInfo, availableAdNetworks,
                disabledAdNetworks, removedAdNetworks, unsupportedAdNetworks, extraSDKs,
                deviceType, advertisingId
            )
        }

    /**
     * Null when consent is required but no consent for the ad ID exists; in every other case it
     * comes from AdvertisingIdHelper.
     */
    private val advertisingId: String?
        private get() =
            if (ConsentHelper.isConsentRequired) {
                if (ConsentHelper.addApptrHasConsentForAdId()) {
                    AdvertisingIdHelper.getAdvertisingIdString()
                } else {
                    null
                }
            } else {
                AdvertisingIdHelper.getAdvertisingIdString()
            }

    private fun addSDKIfClassExists(extraSDKs: MutableList<String>, sdkName: String, className: String) {
        try {
            // initialize=false loads the class without running its static initializers, and the
            // lookup uses the class loader that loaded CMPImplementation. Only
            // ClassNotFoundException is caught; other load errors propagate.
            Class.forName(
                className,
                false,
                CMPImplementation::class.java.classLoader
            )
            extraSDKs.add(sdkName)
        } catch (e: ClassNotFoundException) {
            // just ignore, class doesn't exist
        }
    }

    /**
     * Short variant of getDebugInfo: version, app ID and test-mode line only, with the same
     * configuration checks.
     */
    fun getDebugInfoForShakeHome(): String {
        val debugInfoBuilder = StringBuilder()
        val debugInfo = debugInfoObject
        debugInfoBuilder.append("AATKit Version: ")
            .append(Version.FULL_NAME)

        debugInfoBuilder.append("\n\n")

        // `!= false` means a missing configuration or a null flag still shows this line.
        if (configuration?.showBundleId != false) {
            debugInfoBuilder.append("App ID: ").append(AdRequestParams.getAppID()).append("\n")
        }
        if (configuration?.showTestMode != false) {
            if (debugInfo.testBundleId != null) {
                debugInfoBuilder.append("Using test bundle: ").append(debugInfo.testBundleId).append("\n\n")
            } else if (debugInfo.testId != null && debugInfo.testId != 0) {
                debugInfoBuilder.append("Using test ID:").append(debugInfo.testId).append("\n\n")
            } else {
                debugInfoBuilder.append("Live Mode\n\n")
            }
        }
        return debugInfoBuilder.toString()
    }

    /**
     * Builds the full report in a fixed section order. Plain newlines are mixed with HTML tags in
     * the consent block, so the consumer decides how those tags render.
     */
    fun getDebugInfo(): String {
        val debugInfoBuilder = StringBuilder()
        val debugInfo = debugInfoObject

        debugInfoBuilder.append("AATKit Version: ")
            .append(Version.FULL_NAME)

        debugInfoBuilder.append("\n\n")

        if (configuration?.showBundleId != false) {
            debugInfoBuilder.append("App ID: ").append(AdRequestParams.getAppID()).append("\n")
        }
        if (configuration?.showTestMode != false) {
            if (debugInfo.testBundleId != null) {
                debugInfoBuilder.append("Using test bundle: ").append(debugInfo.testBundleId).append("\n\n")
            } else if (debugInfo.testId != null && debugInfo.testId != 0) {
                debugInfoBuilder.append("Using test ID:").append(debugInfo.testId).append("\n\n")
            } else {
                debugInfoBuilder.append("Live Mode\n\n")
            }
        }
        if (configuration?.showConsent != false) {
            // Missing consent values print as the literal text "null", not as a blank.
            debugInfoBuilder.append("<b>Consent type: </b>")
                .append(debugInfo.consentType ?: "null")
            debugInfoBuilder.append("<br><br>")
                .append("<b>Used CMP: </b>").append(debugInfo.usedConsent ?: "null")
            debugInfoBuilder.append("<br><br>")
                .append("<b>Consent string version: </b>")
            val consentStringVersion = debugInfo.consentStringVersion
            debugInfoBuilder.append(consentStringVersion ?: "null")
                .append("<br><br>")
        }
        if (configuration?.showLoadedAndLoadingAds != false) {
            debugInfoBuilder.append("Currently loaded ads: \n")
            // One block per placement, in the order PlacementBuilder returned them.
            for (placementDebugInfo in debugInfo.placementDebugInfo) {
                // read from placementDebugInfo
                if (placementDebugInfo.placementType.isNotEmpty()) {
                    debugInfoBuilder.append("Placement: ").append(placementDebugInfo.placementType).append("\n")
                }
                debugInfoBuilder.append("\t Placement Name: ").append(placementDebugInfo.placementName).append("\n")
                placementDebugInfo.activeFrequencyCapping?.let { activeFrequencyCapping ->
                    debugInfoBuilder
                        .append("\t Active Frequency Capping: ")
                        .append(describeFrequencyCapping(activeFrequencyCapping))
                        .append("\n")
                }
                // Zero means no auto-reload, so the line is left out.
                if (placementDebugInfo.bannerAutoReloadInterval != 0L) {
                    debugInfoBuilder.append("\t Banner AutoReload Interval: ").append(placementDebugInfo.bannerAutoReloadInterval).append("\n")
                }
                // Remaining time is printed only together with a non-zero initial delay.
                if (placementDebugInfo.initialDelay != 0L) {
                    debugInfoBuilder.append("\t InitialDelay: ").append(placementDebugInfo.initialDelay).append("\n")
                    debugInfoBuilder.append("\t\t RemainingTime: ").append(placementDebugInfo.remainingTime).append("\n")
                }
                debugInfoBuilder.append("\t IsAdQualityEnabled: ").append(placementDebugInfo.isAdQualityActive).append("\n")
                if (placementDebugInfo.loadedAdsNetworkName.isNotEmpty()) {
                    debugInfoBuilder.append("\t LoadedAdNetworkName: ").append(placementDebugInfo.loadedAdsNetworkName).append("\n")
                }
                debugInfoBuilder.append("\t IsLoadingNewAd: ").append(placementDebugInfo.isLoadingNewAd).append("\n")
                // Null and empty names are both skipped.
                placementDebugInfo.lastShownAdNetworkName?.let {
                    if (it.isNotEmpty()) {
                        debugInfoBuilder.append("\t LastShownAdNetworkName: ").append(placementDebugInfo.lastShownAdNetworkName).append("\n")
                    }
                }
                placementDebugInfo.adsAttachedToLayout?.let {
                    if (it.isNotEmpty()) {
                        debugInfoBuilder.append("\t Ads attached to layout: ")
                        // Lists the network name of each attached ad's config, for example "A, B"
                        // for two ads.
                        debugInfoBuilder.append(it.joinToString(", ") { ad ->
                            ad.config.network.name
                        })
                        debugInfoBuilder.append("\n")
                    }
                }
            }
        }
        // A network section is skipped when its list is empty, even if its flag allows it, so no
        // empty heading appears.
        if (configuration?.showAvailableNetworks != false && debugInfo.availableAdNetworks.isNotEmpty()) {
            debugInfoBuilder.append("\nAvailable networks:\n")
            for (adNetwork in debugInfo.availableAdNetworks) {
                debugInfoBuilder.append(adNetwork.toString()).append("\n")
            }
        }
        if (configuration?.showDisabledNetworks != false && debugInfo.disabledAdNetworks.isNotEmpty()) {
            debugInfoBuilder.append("\nNetworks disabled from code:\n")
            for (adNetwork in debugInfo.disabledAdNetworks) {
                debugInfoBuilder.append(adNetwork.toString()).append("\n")
            }
        }
        if (configuration?.showRemovedNetworkSDKs != false && debugInfo.removedAdNetworks.isNotEmpty()) {
            debugInfoBuilder.append("\nNetworks with removed SDKs:\n")
            for (adNetwork in debugInfo.removedAdNetworks) {
                debugInfoBuilder.append(adNetwork.toString()).append("\n")
            }
        }
        if (configuration?.showUnsupportedNetworks != false && debugInfo.unsupportedAdNetworks.isNotEmpty()) {
            debugInfoBuilder.append("\nNetworks not supported on this device:\n")
            for (adNetwork in debugInfo.unsupportedAdNetworks) {
                debugInfoBuilder.append(adNetwork.toString()).append("\n")
            }
        }
        if (configuration?.showExtraSDKs != false && debugInfo.extraSDKs.isNotEmpty()) {
            debugInfoBuilder.append("\nExtra SDKs:\n")
            for (sdk in debugInfo.extraSDKs) {
                debugInfoBuilder.append(sdk).append("\n")
            }
        }
        // Device type comes from AdRequestParams.getModel and is appended without a trailing
        // newline, so later lines start with their own.
        if (configuration?.showDeviceType != false) {
            debugInfoBuilder.append("\nDevice type: ").append(debugInfo.deviceType)
        }
        if (configuration?.showAdvertisingId != false) {
            // Shows "Unavailable" when advertisingId is null, for example when consent for the ad
            // ID is missing.
            debugInfoBuilder.append("\nAdvertising ID: ").append(debugInfo.advertisingId ?: "Unavailable")
        }
        return debugInfoBuilder.toString()
    }

    /**
     * Implemented by the host: application must always be present, while activity may be null, and
     * then showDebugDialog does nothing.
     */
    interface Delegate {
        val application: Application
        val activity: Activity?
    }

    companion object {
        // if the range of the accelerometer is smaller than this value, ignore it
        private const val MIN_ACCELEROMETER_RANGE = 19

        fun describeFrequencyCapping(frequencyCapping: PlacementDebugInfo.FrequencyCappingDebugInfo): String {
            // Returns "None" when all five impression limits and the minimum time between
            // impressions are 0. Otherwise each non-zero value gets its own indented line; for
            // example, session 3 and day 10 give "\n\t\t maxImpressionsPerSession: 3\n\t\t
            // maxImpressionsPerDay: 10".
            return if (frequencyCapping.maxImpressionsPerDay == 0 && frequencyCapping.maxImpressionsPerHour == 0 &&
                frequencyCapping.maxImpressionsPerWeek == 0 && frequencyCapping.maxImpressionsPerMonth == 0 &&
                frequencyCapping.maxImpressionsPerSession == 0 && frequencyCapping.minTimeBetweenImpressions == 0
            ) {
                "None"
            } else {
                var description = ""
                // Lines are added in a fixed order (session, hour, day, week, month, then minimum
                // time), whatever order the zero check uses.
                if (frequencyCapping.maxImpressionsPerSession != 0) {
                    description += "\n\t\t maxImpressionsPerSession: ${frequencyCapping.maxImpressionsPerSession}"
                }
                if (frequencyCapping.maxImpressionsPerHour != 0) {
                    description += "\n\t\t maxImpressionsPerHour: ${frequencyCapping.maxImpressionsPerHour}"
                }
                if (frequencyCapping.maxImpressionsPerDay != 0) {
                    description += "\n\t\t maxImpressionsPerDay: ${frequencyCapping.maxImpressionsPerDay}"
                }
                if (frequencyCapping.maxImpressionsPerWeek != 0) {
                    description += "\n\t\t maxImpressionsPerWeek: ${frequencyCapping.maxImpressionsPerWeek}"
                }
                if (frequencyCapping.maxImpressionsPerMonth != 0) {
                    description += "\n\t\t maxImpressionsPerMonth: ${frequencyCapping.maxImpressionsPerMonth}"
                }
                if (frequencyCapping.minTimeBetweenImpressions != 0) {
                    description += "\n\t\t minTimeBetweenImpressions: ${frequencyCapping.minTimeBetweenImpressions}"
                }
                return description
            }
        }
    }
}
