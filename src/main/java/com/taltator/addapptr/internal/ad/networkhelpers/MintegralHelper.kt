/*
 * Sets up the Mintegral SDK from a colon-separated adId. It takes out the app credentials and ad
 * identifiers, passes CCPA, TCF2 and child-directed signals to the SDK, initializes it, and
 * returns the placement and unit ids for loading ads. Keys with fewer than four parts are rejected
 * with an Error before the SDK is touched. isAppOpen separately reads an isAppOpen flag from a
 * '|'-separated key=value string.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Application
import android.util.Log
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TCF2ConsentReader
import com.mbridge.msdk.MBridgeSDK
import com.mbridge.msdk.out.MBridgeSDKFactory

internal object MintegralHelper {

    internal data class MintegralValues(val placementId: String, val unitId: String)

    /**
     * Initializes the Mintegral SDK.
     * @return values extracted from [adId] as [MintegralValues] instance wrapped in [ActionResult.Success].
     */
    @Synchronized
    fun initAndExtractMintegralValues(application: Application, adId: String): ActionResult<*> {
        /**
         * No state is kept between calls, so every call configures and initializes the SDK again
         * with the credentials it is given.
         */
        val keyParts = adId.split(Regex(":"))

        val minKeyPartsNumber = 4
        if (keyParts.size < minKeyPartsNumber) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(
                    Log.WARN,
                    Logger.formatMessage(
                        PubNativeHelper::class.java,
                        "Not enough arguments for Mintegral config! Check your network key configuration."
                    )
                )
            }
            return ActionResult.Error("AdId does not have two required parts")
        }

        // Supports "appId:appKey:placementId:unitId" with an optional leading part
        val appId: String
        val appKey: String
        val placementId: String
        val unitId: String
        /**
         * Exactly four parts map in order. With five or more, the first part is skipped and parts
         * 1 to 4 are used, so anything after the fifth is ignored. Example: "x:app:key:pl:unit"
         * gives appId "app", appKey "key", placementId "pl" and unitId "unit".
         */
        if (keyParts.size == minKeyPartsNumber) {
            appId = keyParts[0]
            appKey = keyParts[1]
            placementId = keyParts[2]
            unitId = keyParts[3]
        } else {
            appId = keyParts[1]
            appKey = keyParts[2]
            placementId = keyParts[3]
            unitId = keyParts[4]
        }

        val sdk: MBridgeSDK = MBridgeSDKFactory.getMBridgeSDK()
        sdk.also {
            val mapOfSdkInformation = it.getMBConfigurationMap(appId, appKey)

            // Null means there is no CCPA signal, and do-not-track is then left untouched; false
            // consent turns do-not-track on.
            val areAdsForCCPAOnlyConsented = ConsentHelper.hasCCPAConsent
            areAdsForCCPAOnlyConsented?.let { areAdsConsented ->
                // Set DoNotTrackStatus field of application according to passed parameter.
                it.setDoNotTrackStatus(application, !areAdsConsented)
            }

            val consentReader = TCF2ConsentReader(application)
            // Consent status is always set: 1 when the TCF2 data grants consent to vendor 867,
            // otherwise 0.
            if (consentReader.consentForVendor(867)) {
                it.setConsentStatus(application, 1)
            } else {
                it.setConsentStatus(application, 0)
            }

            // Consent and do-not-track are applied before init, and the COPPA flag after it.
            it.init(
                mapOfSdkInformation,
                application
            )

            it.setCoppaStatus(application, ChildNetworkStopList.isChildDirected)
        }

        val values = MintegralValues(
            placementId = placementId,
            unitId = unitId
        )

        return ActionResult.Success(values)
    }

    /**
     * Extracts value of `isAppOpen` key from [extraInfo] string, which holds `key=value` pairs separated by '|'.
     * @return value of `isAppOpen`, returns true iff this key is available and has value of `1`.
     */
    fun isAppOpen(extraInfo: String?): Boolean {
        // Null extraInfo always yields false.
        extraInfo ?: return false

        val keyValues = try {
            // A token without '=' makes keyValue[1] throw, so the whole string yields false. With
            // duplicate keys the last one wins. Example: "a=2|isAppOpen=1" gives true, and
            // "isAppOpen=true" gives false.
            extraInfo.split("|").associate { keyValueToken ->
                val keyValue = keyValueToken.split("=")
                keyValue[0] to keyValue[1]
            }
        } catch (e: Exception) {
            return false
        }

        return keyValues["isAppOpen"]?.let { value ->
            value == "1"
        } ?: false
    }
}
