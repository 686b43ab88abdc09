package com.zendelia.visx.sdk.connection

import android.util.Log
import android.util.Size
import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.adview.tracker.VisxError
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.logger.VisxLogLevel
import org.json.JSONException
import org.json.JSONObject

/**
 * The parsed response from the API.
 *
 * The parsed fields can be read via getters.
 */
class APIResponse internal constructor(manager: VisxAdSDKManager, response: String) {
    // public fields

    // Price, Currency and effect default to empty values when not parsed
    var price = 0.0
    /**
     * Stays empty when "ext" or the key is missing.
     */
    var currency = ""
    var effect = ""

    // Optional markup for pre and post ad messages
    var messageAbove = ""
    var messageBelow = ""

    /**
     * Returns the raw response as a string
     */
    val rawResponse: String
    /**
     * Returns the size information, i.e. width and height of the banner.
     * The size is 0x0 in case it could not be parsed.
     */
    var size = Size(0, 0)

    /**
     * Returns the markup for the ad.
     *
     */
    var adMarkup: String? = null
        private set
    /**
     * Returns the fallback for the ad.
     *
     */
    var fallback: String? = null
        private set

    /**
     * Parses the response.
     *
     * @param response
     * the raw response
     */
    init {
        // Must be set first; parseExtras reads rawResponse.
        rawResponse = response

        // An array also passes; adMarkup and fallback stay null only on the invalid branch, while
        // valid JSON missing a key gives an empty string.
        if (APIResponseParser.isValidJson(response)) {
            adMarkup = APIResponseParser.getStringValue(response, "adm")
            parseExtras()
            // show_ad is only logged and does not affect the fields.
            APIResponseParser.logShowAd(response)
            fallback = APIResponseParser.getStringValue(response, "fallback")
        } else {
            // All fields keep their defaults after this failure report.
            manager.actionTracker.onAdLoadingFailed(
                manager,
                VisxError.INVALID_JSON.message,
                VisxError.INVALID_JSON.code,
                false)
            VISXLog.load(
                logType = LogType.CONSOLE_REMOTE_LOGGING,
                hierarchy = APIResponse::class.java.simpleName,
                logFormat = "Response: $response",
                logLevel = VisxLogLevel.NOTICE,
                methodIn = "APIResponse Constructor",
                visxAdSDKManager = manager
            )
        }
    }

    /**
     * This method will parse all the properties mentioned under "ext" JSON object from the response.
     */
    private fun parseExtras() {
        try {
            // A missing "ext" throws here, before any field is set; past this point each helper
            // catches its own errors, so one missing key leaves only that field at its default.
            val extJson = JSONObject(rawResponse).getString("ext")
            size = APIResponseParser.parseSize(extJson)
            APIResponseParser.getExtValue(extJson, "effect")
                .also { effect = it }
            // Price is read from the object directly instead of from the ext text.
            JSONObject(rawResponse)
                .getJSONObject("ext")
                .also { APIResponseParser.parsePrice(it).also { price = it } }
            APIResponseParser.getExtValue(extJson, "currency")
                .also { currency = it }
            APIResponseParser.getExtValue(extJson, "messageAbove")
                .also { messageAbove = it }
            APIResponseParser.getExtValue(extJson, "messageBelow")
                .also { messageBelow = it }
        } catch (e: JSONException) {
            Log.i(
                "VISX_SDK --->",
                "API Response setExtras(): No extend JSON object found"
            )
        }
    }
}
