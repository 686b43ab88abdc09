/*
 * Answers IAB TCF v2 questions about consent and legitimate interest for vendors and purposes, and
 * about special-feature opt-ins. Five binary strings are read from the app's default shared
 * preferences once, when an instance is built. Each public query passes its id and one of those
 * strings to a shared bit lookup. That lookup treats every missing or unusable input as false.
 */
package com.taltator.addapptr.internal.module

import android.content.Context
import android.util.Log

/**
 * Later preference changes are not seen by an existing instance, so a new instance is needed to
 * pick them up.
 */
class TCF2ConsentReader(context: Context) {
    companion object {
        private const val IAB_VENDOR_CONSENTS = "IABTCF_VendorConsents"
        private const val IAB_VENDOR_LEGITIMATE_INTERESTS = "IABTCF_VendorLegitimateInterests"
        private const val IAB_PURPOSE_CONSENTS = "IABTCF_PurposeConsents"
        private const val IAB_PURPOSE_LEGITIMATE_INTERESTS = "IABTCF_PurposeLegitimateInterests"
        private const val IAB_SPECIAL_FEATURES_OPT_INS = "IABTCF_SpecialFeaturesOptIns"
    }

    /**
     * Initialized in declaration order during construction, and each read can log an error when
     * its key is absent.
     */
    private val vendorConsentsBinaryString: String? =
        readBinaryStringFromSharedPrefs(context, IAB_VENDOR_CONSENTS)
    private val vendorLegitimateInterestsBinaryString: String? =
        readBinaryStringFromSharedPrefs(context, IAB_VENDOR_LEGITIMATE_INTERESTS)
    private val purposeConsentsBinaryString: String? =
        readBinaryStringFromSharedPrefs(context, IAB_PURPOSE_CONSENTS)
    private val purposeLegitimateInterestsBinaryString: String? =
        readBinaryStringFromSharedPrefs(context, IAB_PURPOSE_LEGITIMATE_INTERESTS)
    private val specialFeaturesBinaryString: String? =
        readBinaryStringFromSharedPrefs(context, IAB_SPECIAL_FEATURES_OPT_INS)

    /**
     * Looks up vendor consent by the vendor's 1-based id. Legitimate interest does not count here;
     * that is a separate query.
     */
    fun consentForVendor(vendorId: Int): Boolean {
        return isIdEnabledInBinaryString(
            vendorId,
            vendorConsentsBinaryString,
            "vendor"
        )
    }

    fun legitimateInterestForVendor(vendorId: Int): Boolean {
        return isIdEnabledInBinaryString(
            vendorId,
            vendorLegitimateInterestsBinaryString,
            "legitimate interest for vendor"
        )
    }

    fun consentForPurpose(purposeId: Int): Boolean {
        return isIdEnabledInBinaryString(
            purposeId,
            purposeConsentsBinaryString,
            "purpose"
        )
    }

    fun legitimateInterestForPurpose(purposeId: Int): Boolean {
        return isIdEnabledInBinaryString(
            purposeId,
            purposeLegitimateInterestsBinaryString,
            "legitimate interest for purpose"
        )
    }

    /**
     * Uses the same 1-based position lookup as the other queries, applied to the special-features
     * opt-in string.
     */
    fun consentForSpecialFeature(featureId: Int): Boolean {
        return isIdEnabledInBinaryString(
            featureId,
            specialFeaturesBinaryString,
            "special feature"
        )
    }

    /**
     * Ids are 1-based positions in the string. For "0110", id 2 reads index 1, which is '1', so
     * the result is true. Id 1 gives false, and ids 0 or 5 are out of range and also give false.
     */
    private fun isIdEnabledInBinaryString(id: Int, binaryString: String?, nameOfCheckedValue: String): Boolean {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(
                Log.VERBOSE,
                Logger.formatMessage(TCF2ConsentReader::class.java, "Checking consent for $nameOfCheckedValue id: $id")
            )
        }
        // A missing string cannot be told apart from a refusal by the return value; only the error
        // log shows it.
        return if (binaryString == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(
                    Log.ERROR,
                    Logger.formatMessage(this, "Required binary string is null")
                )
            }
            false
        } else if (id >= 1 && id <= binaryString.length) {
            val index = id - 1
            // Any character other than '1', including unexpected ones, counts as disabled.
            val isEnabled = binaryString[index] == '1'
            if (Logger.isLoggable(Log.VERBOSE)) {
                val stringResult = if (isEnabled) "enabled" else "disabled"
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(TCF2ConsentReader::class.java, "$nameOfCheckedValue id: $id is $stringResult")
                )
            }
            isEnabled
        } else {
            if (Logger.isLoggable(Log.ERROR)) {
                val length = binaryString.length
                Logger.log(
                    Log.ERROR,
                    Logger.formatMessage(
                        TCF2ConsentReader::class.java,
                        "Index:$id not within bounds of the binary string of length:$length"
                    )
                )
            }
            false
        }
    }

    /**
     * Returns null when the key is absent. The stored value is not checked to contain only '0' and
     * '1'.
     */
    private fun readBinaryStringFromSharedPrefs(context: Context, key: String): String? {
        val sharedPrefs =
            context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
        val value = sharedPrefs.getString(key, null)
        if (value == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(
                    Log.ERROR,
                    Logger.formatMessage(TCF2ConsentReader::class.java, "Value for $key not found in shared preferences")
                )
            }
        } else {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(TCF2ConsentReader::class.java, "Found binary string for key $key:\n$value")
                )
            }
        }
        return value
    }
}
