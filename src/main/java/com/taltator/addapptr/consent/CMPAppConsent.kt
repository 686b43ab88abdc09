/*
 * Connects the AppConsent SDK to the CMPImplementation contract. Construction checks that the SDK
 * classes resolve, then initializes the SDK or reuses an instance that is already initialized, and
 * reports success. The SDK's init callback stores the AppConsent instance, registers the notice
 * listener and asks the delegate for UI. The listener turns the user's answer into a
 * ManagedConsentState for the delegate and then unregisters itself, so every display path
 * registers it again first. Delegate calls made before setDelegate are skipped by the safe calls.
 */
package com.taltator.addapptr.consent

import android.app.Activity
import com.taltator.addapptr.ManagedConsent
import com.taltator.addapptr.internal.CMPImplementation
import com.sfbx.appconsentv3.AppConsent
import com.sfbx.appconsentv3.ui.AppConsentSDK
import com.sfbx.appconsentv3.ui.listener.OnPresentNoticeListener
import com.sfbx.appconsentv3.ui.model.ACConfiguration
import com.sfbx.appconsentv3.ui.model.ACConsentStatus

@Suppress("unused")
internal class CMPAppConsent(activity: Activity, private val appKey: String) : CMPImplementation() {
    private var appConsent: AppConsent? = null
    private var delegate: CMPDelegate? = null

    init {
        val requiredClasses = arrayOf(
            "com.sfbx.appconsentv3.AppConsent",
            "com.sfbx.appconsentv3.ui.AppConsentSDK",
            "com.sfbx.appconsentv3.ui.listener.OnPresentNoticeListener",
            "com.sfbx.appconsentv3.ui.model.ACConfiguration"
        )
        // The module is initialized and success is reported only when checkRequiredClasses returns
        // true; otherwise the instance stays without an AppConsent object.
        if (checkRequiredClasses(*requiredClasses)) {
            initCmpModule()
            onSuccessfulInitialization()
        }
    }

    override fun showIfNeeded(activity: Activity) {
        tryToDisplayCmpAndCheckUpdateIfNeeded()
    }

    override fun editConsent(activity: Activity) {
        // appConsent is null until the SDK init callback has run, so editing fails at once with a
        // message instead of waiting.
        if (appConsent != null) {
            setOnPresentNoticeListener()
            if (appConsent?.tryToDisplayNotice(true) == true) {
                delegate?.didShowCMP() ?: return
            }
        } else {
            delegate?.onCMPFailedToShow("Consent form not ready")
        }
    }

    override fun setDelegate(delegate: CMPDelegate) {
        this.delegate = delegate
    }

    override fun reload(activity: Activity) {
        // Not implemented
    }

    private fun initCmpModule() {
        // When the SDK is already initialized, its existing instance is reused, and the init
        // callback does not run, so no CMPNeedsUI is sent on this path.
        if (!AppConsentSDK.isSdkInitialized()) {
            val config = ACConfiguration.Builder()
                .setForceApplyGDPR(true)
                .setFullScreenMode(true)
                .setNeedToDisplayValidationButtonsVertically(true)
                .build()
            AppConsentSDK.initialize(
                appKey,
                config
            ) { appConsent ->
                this.appConsent = appConsent
                setOnPresentNoticeListener()
                delegate?.CMPNeedsUI()
            }
        } else if (appConsent == null) {
            appConsent = AppConsentSDK.instance
        }
    }

    private fun removeCMPCallback() {
        appConsent?.setOnPresentNoticeListener(null)
    }

    private fun tryToDisplayCMP(): Boolean {
        // The listener may have been removed by an earlier answer, so it is registered again.
        setOnPresentNoticeListener()
        // A null appConsent counts as not shown, which sends showIfNeeded on to the update check.
        val showed = appConsent?.tryToDisplayNotice(false) ?: false
        if (showed) {
            delegate?.didShowCMP()
        }
        return showed
    }

    private fun setOnPresentNoticeListener() {
        if (appConsent != null) {
            appConsent?.setOnPresentNoticeListener(object : OnPresentNoticeListener {
                override fun presentConsentError(error: Throwable?) {
                    delegate?.onCMPFailedToShow(error?.localizedMessage ?: "Failed to present")
                    removeCMPCallback()
                }

                override fun presentConsentGiven() {
                    // If the user accepted all, the state is OBTAINED. Otherwise it is CUSTOM when
                    // at least one consentable is ALLOWED, for example one of three, and WITHHELD
                    // when none is or the list is null.
                    val consentState =
                        if (appConsent?.userAcceptAll() == true) {
                            ManagedConsent.ManagedConsentState.OBTAINED
                        } else {
                            val allowedConsentables =
                                appConsent?.getAllConsentables()?.filter { it.status == ACConsentStatus.ALLOWED }
                            when {
                                allowedConsentables?.isNotEmpty() == true -> ManagedConsent.ManagedConsentState.CUSTOM
                                else -> ManagedConsent.ManagedConsentState.WITHHELD
                            }
                        }
                    delegate?.onConsentUpdated(consentState)
                    removeCMPCallback()
                }
            })
        }
    }

    private fun tryToDisplayCmpAndCheckUpdateIfNeeded() {
        // The update check runs only when no notice was displayed on the first attempt.
        if (tryToDisplayCMP().not()) {
            checkIfNoticeHasBeenUpdated()
        }
    }

    /** If consent notice has been updated, consent is reset and notice is displayed. */
    private fun checkIfNoticeHasBeenUpdated() {
        // When an update is reported, the stored consent is cleared before the notice is shown
        // again. Errors from the check produce no delegate call.
        appConsent?.checkForUpdate(
            { updateAvailable ->
                if (updateAvailable) {
                    appConsent?.clearConsent()
                    tryToDisplayCMP() // Display consent notice
                }
            },
            {
                // Errors are ignored
            }
        )
    }
}
