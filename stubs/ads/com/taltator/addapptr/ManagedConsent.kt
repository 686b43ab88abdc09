// Stand-in for the ad-mediation SDK's public API (no ads, no network).
package com.taltator.addapptr

import android.app.Activity
import android.content.Context
import com.taltator.addapptr.consent.CMP

interface Consent

/**
 * Consent handled by a CMP. Here the CMP never loads: a test plays its part through
 * [CMPNeedsUI], [onConsentUpdated], [onCMPFailedToLoad] and [onCMPFailedToShow].
 */
class ManagedConsent(val cmp: CMP, context: Context, private val delegate: ManagedConsentDelegate) : Consent {

    enum class ManagedConsentState { UNKNOWN, WITHHELD, CUSTOM, OBTAINED }

    interface ManagedConsentDelegate {
        fun managedConsentNeedsUserInterface(managedConsent: ManagedConsent)
        fun managedConsentCMPFinished(state: ManagedConsentState)
        fun managedConsentCMPFailedToLoad(managedConsent: ManagedConsent, error: String?)
        fun managedConsentCMPFailedToShow(managedConsent: ManagedConsent, error: String?)
    }

    var state = ManagedConsentState.UNKNOWN
        private set
    /** How many times the CMP was put on screen (by showIfNeeded or editConsent). */
    var shownCount = 0
        private set
    private var needsUI = false

    /**
     * Unlike the SDK, which presents the CMP's form when needed, this ignores the activity and
     * shows nothing; it only clears the flag CMPNeedsUI set and counts.
     */
    fun showIfNeeded(activity: Activity) {
        if (needsUI) {
            needsUI = false
            shownCount++
        }
    }

    fun editConsent(activity: Activity) {
        shownCount++
    }

    fun CMPNeedsUI() {
        needsUI = true
        delegate.managedConsentNeedsUserInterface(this)
    }

    fun onConsentUpdated(state: ManagedConsentState) {
        this.state = state
        delegate.managedConsentCMPFinished(state)
    }

    fun onCMPFailedToLoad(error: String?) {
        delegate.managedConsentCMPFailedToLoad(this, error)
    }

    fun onCMPFailedToShow(error: String?) {
        delegate.managedConsentCMPFailedToShow(this, error)
    }
}
