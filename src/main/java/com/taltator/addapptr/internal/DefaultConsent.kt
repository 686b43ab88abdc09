/*
 * Provides a single shared consent object that reports itself as default consent, using the
 * consent string version and GDPR string inherited from ConsentImplementation.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.Consent

object DefaultConsent : ConsentImplementation(), Consent {

    override fun getConsentType(): String = "DefaultConsent"

    override val consentTypeForReporting: ConsentTypeForReporting
        get() = if (consentStringVersion == ConsentStringVersion.CONSENT_VERSION_2) {
            ConsentTypeForReporting.DEFAULT_CONSENT_CMP
        } else {
            ConsentTypeForReporting.DEFAULT_CONSENT
        }

    override val usedConsent: String
        get() = "DefaultConsent"

    override fun toString(): String {
        return "DefaultConsent{" +
                ", consentStringVersion= " + consentStringVersion +
                ", gdprConsentString=" + getGdprConsentString() +
                "} " + super.toString()
    }
}
