/*
 * Sets up the Prebid Mobile SDK from an extraInfo string and returns the ad unit to request.
 * initAndExtractAdUnit returns null early when extraInfo is empty or the Prebid classes are
 * missing. Otherwise it calls parseExtraInfo to split the '|'-separated key=value pairs into host,
 * account and ad unit. The host is either a shorthand name mapped to a fixed server URL or used as
 * given as a custom URL. The account id, a fixed timeout and the child-directed flag then go into
 * global Prebid settings, and any exception during setup is logged and turned into null.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.content.Context
import android.util.Log
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.Logger
import org.prebid.mobile.PrebidMobile
import org.prebid.mobile.TargetingParams

internal object PrebidHelper {

    internal data class ParsedExtraInfo(
        val prebidHostUrl: String,
        val prebidAccount: String,
        val prebidAdUnit: String
    )

    internal enum class PrebidRequestStatus {
        IDLE,
        REQUESTED,
        RESPONDED,
        TIMEOUT
    }

    /**
     * Cached like the Meta check, but the two-argument Class.forName with false only looks the
     * class up through this object's class loader without initializing it.
     */
    private var _hasPrebidLibrary: Boolean? = null
    internal val hasPrebidLibrary: Boolean
        get() {
            if (_hasPrebidLibrary == null) {
                _hasPrebidLibrary = try {
                    // Check for Prebid library
                    Class.forName("org.prebid.mobile.PrebidMobile", false, PrebidHelper::class.java.classLoader)
                    true
                } catch (e: ClassNotFoundException) {
                    // Prebid library not available
                    false
                }
            }
            return _hasPrebidLibrary == true
        }

    /**
     * Initializes the Prebid SDK
     * @return `prebidAdUnit` extracted from [extraInfo].  Format is `prebidHost={appnexus|rubicon|URL for custom host}|prebidAccount={placementId}|prebidAdUnit={adUnit}`
     */
    fun initAndExtractAdUnit(context: Context, extraInfo: String?): String? {

        // Checked before the library probe, so a missing configuration needs no class lookup.
        if (extraInfo.isNullOrEmpty()) {
            return null
        }

        if (!hasPrebidLibrary) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(javaClass, "Prebid library not available"))
            }
            return null
        }

        try {
            val parsedExtraInfoResult = parseExtraInfo(extraInfo)
            // An Error result is logged with its message and ends the call with null.
            val parsedExtraInfo = when (parsedExtraInfoResult) {
                is ActionResult.Error -> {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.log(
                            Log.ERROR,
                            Logger.formatMessage(
                                javaClass,
                                "Failed to initialize Prebid library: ${parsedExtraInfoResult.message}"
                            )
                        )
                    }
                    return null
                }
                is ActionResult.Success -> parsedExtraInfoResult.value
            }

            // Exact, case-sensitive match: "appnexus" and "rubicon" select built-in endpoints, and
            // any other value, "AppNexus" included, is passed on as the server URL.
            if (parsedExtraInfo.prebidHostUrl == "appnexus") {
                PrebidMobile.initializeSdk(context, "https://ib.adnxs.com/openrtb2/prebid", null)
            } else if (parsedExtraInfo.prebidHostUrl == "rubicon") {
                PrebidMobile.initializeSdk(context, "https://prebid-server.rubiconproject.com/openrtb2/auction", null)
            } else {
                PrebidMobile.initializeSdk(context, parsedExtraInfo.prebidHostUrl, null)
            }

            PrebidMobile.setPrebidServerAccountId(parsedExtraInfo.prebidAccount)
            // Every request gets a 3000 ms timeout, whatever extraInfo says.
            PrebidMobile.setTimeoutMillis(3000)

            // The child-directed flag is pushed into Prebid's global targeting on every successful
            // call.
            TargetingParams.setSubjectToCOPPA(ChildNetworkStopList.isChildDirected)

            // Reached only if every setup call above completed without throwing.
            return parsedExtraInfo.prebidAdUnit
        } catch (ex: Exception) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, Logger.formatMessage(javaClass, "Failed to initialize Prebid library"), ex)
            }
        }

        return null
    }

    /**
     * Takes [extraInfo] string that has key-value pairs separated by '|' and extracts `prebidHost`, `prebidAccount` and `prebidAdUnit`.
     * Format is `prebidHost={appnexus|rubicon|URL for custom host}|prebidAccount={placementId}|prebidAdUnit={adUnit}`
     */
    fun parseExtraInfo(extraInfo: String): ActionResult<ParsedExtraInfo> {
        val keyValues = try {
            // Any token without '=' throws and becomes the parse Error. A value that contains '='
            // keeps only the text before that '='. Example:
            // "prebidHost=rubicon|prebidAccount=12|prebidAdUnit=u1" gives host "rubicon", account
            // "12" and ad unit "u1".
            extraInfo.split("|").associate { keyValueToken ->
                val keyValue = keyValueToken.split("=")
                keyValue[0] to keyValue[1]
            }
        } catch (e: Exception) {
            return ActionResult.Error("Failed to parse extraInfo string as key-value pairs")
        }

        // Each missing key returns its own Error from inside the constructor arguments, checked in
        // the order host, account, ad unit; unknown keys are ignored.
        return ActionResult.Success(
            ParsedExtraInfo(

                prebidHostUrl = keyValues["prebidHost"]
                    ?: return ActionResult.Error("Value for prebidHost not found"),
                prebidAccount = keyValues["prebidAccount"]
                    ?: return ActionResult.Error("Value for prebidAccount not found"),
                prebidAdUnit = keyValues["prebidAdUnit"]
                    ?: return ActionResult.Error("Value for prebidAdUnit not found"),
            )
        )
    }
}
