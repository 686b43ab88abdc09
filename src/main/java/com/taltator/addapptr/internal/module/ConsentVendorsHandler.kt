/*
 * Decides whether a given ad network has non-IAB consent by looking up its provider id in a cached
 * partner list. The partner list comes from the additional-consent string in the app's default
 * shared preferences. `updateMorePartnersData` must run before `getConsentForNetwork` for answers
 * other than UNKNOWN. Both functions share the cached list without synchronization.
 */
package com.taltator.addapptr.internal.module

import android.content.Context
import android.util.Log
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent

object ConsentVendorsHandler {

    const val MORE_PARTNERS_STRING_KEY = "IABTCF_AddtlConsent"

    /**
     * Null means the list was never loaded or no consent string was stored; either way every
     * lookup yields UNKNOWN.
     */
    private var enabledAdditionalPartners: List<String>? = null

    /**
     * Networks without a provider id mapping are reported as UNKNOWN rather than WITHHELD.
     */
    fun getConsentForNetwork(network: AdNetwork): NonIABConsent = when (network) {
        AdNetwork.APPLOVIN -> readConsentForProviderId(1301)
        AdNetwork.FACEBOOK -> readConsentForProviderId(89)
        AdNetwork.PUBNATIVE -> readConsentForProviderId(2977)
        AdNetwork.IRONSOURCENEW -> readConsentForProviderId(2878)
        AdNetwork.UNITY -> readConsentForProviderId(3234)
        AdNetwork.VUNGLE2 -> readConsentForProviderId(2707)
        AdNetwork.KIDOZ -> readConsentForProviderId(3183)
        else -> {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(
                    Log.WARN,
                    Logger.formatMessage(this, "No mapping for network $network available, treating consent as unknown")
                )
            }
            NonIABConsent.UNKNOWN
        }
    }

    fun updateMorePartnersData(context: Context) {
        val sharedPrefs =
            context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
        val fullMorePartnersString = sharedPrefs.getString(MORE_PARTNERS_STRING_KEY, null)
        // Cleared first so a string removed since the last call makes later lookups return UNKNOWN
        // instead of stale results.
        enabledAdditionalPartners = null
        if (fullMorePartnersString != null) {
            // Provider ids are the dot-separated part between the first and second '~'
            val morePartnersString = fullMorePartnersString.substringAfter("~").substringBefore("~")
            enabledAdditionalPartners = morePartnersString.split(Regex("\\."))
        } else {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(this, "No more partners string found")
                )
            }
        }
    }

    private fun readConsentForProviderId(providerId: Int): NonIABConsent {
        val partners = enabledAdditionalPartners

        return when {
            partners == null -> {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.log(
                        Log.WARN,
                        Logger.formatMessage(this, "Enabled additional partners list is not available")
                    )
                }
                NonIABConsent.UNKNOWN
            }
            // Matching is exact string equality on the decimal id, so an entry "089" would not
            // match id 89.
            partners.contains(providerId.toString()) -> {
                NonIABConsent.OBTAINED
            }
            else -> {
                NonIABConsent.WITHHELD
            }
        }
    }
}
