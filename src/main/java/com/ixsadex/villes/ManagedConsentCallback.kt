/*
 * Handles the consent manager's callbacks for one held Activity. When the consent flow needs a
 * user interface, it asks the consent object to show itself over that activity. Every other
 * outcome, including load and show failures with their possibly null error text, is only logged.
 */
package com.ixsadex.villes

import android.app.Activity
import android.util.Log
import com.taltator.addapptr.ManagedConsent

class ManagedConsentCallback(private val activity: Activity) : ManagedConsent.ManagedConsentDelegate {
    override fun managedConsentNeedsUserInterface(managedConsent: ManagedConsent) {
        Log.w("TAG-Ads","consent needs UI")
        // show the CMP
        managedConsent.showIfNeeded(activity)
    }
    override fun managedConsentCMPFinished(state: ManagedConsent.ManagedConsentState) {
        Log.w("TAG-Ads","consent finished $state")
    }
    override fun managedConsentCMPFailedToLoad(managedConsent: ManagedConsent, error: String?) {
        Log.w("TAG-Ads","consent failed to load $error")
    }
    override fun managedConsentCMPFailedToShow(managedConsent: ManagedConsent, error: String?) {
        Log.w("TAG-Ads","consent failed to show $error")
    }
}
