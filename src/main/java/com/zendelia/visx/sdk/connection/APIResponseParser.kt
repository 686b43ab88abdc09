/*
 * Reads single values out of the ad server's JSON text, parsing the string again on every call.
 * Each reader catches JSONException, logs it at verbose level and falls back to a default, such as
 * an empty string, a zero price or a 0x0 size. Validation accepts either a JSON object or an
 * array, but an array makes every later key lookup fall back to its default.
 */
package com.zendelia.visx.sdk.connection

import android.util.Log
import android.util.Size
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object APIResponseParser {
    const val TAG = "APIResponseParser"

    /**
     * A missing key makes getString throw, so the caught exception leaves the result as "".
     */
    fun getStringValue(json: String, key: String): String {
        var returnValue = ""
        try {
            returnValue = JSONObject(json).getString(key) ?: ""
            val rtnCode = "APIResponse: Key: ".plus(key).plus(" Parsed JSON String Value: ")
                .plus(returnValue)
            Log.i(TAG, rtnCode)
        } catch (e: JSONException) {
            val errCode = "APIResponse: Parsing JSON Fail: ".plus(e.message)
            Log.v(TAG, errCode)
        }
        return returnValue
    }



    /**
     * Tries an object first and only then an array, returning false when neither parses. For
     * example, "abc" fails both tries, while "[1]" passes on the second.
     */
    fun isValidJson(validationString: String): Boolean {
        try {
            JSONObject(validationString)
        } catch (e: JSONException) {
            try {
                JSONArray(validationString)
            } catch (e1: JSONException) {
                return false
            }
        }
        val rtnCode = "VALID JSON String: ".plus(validationString)
        Log.i(TAG, rtnCode)
        return true
    }

    /**
     * Reads show_ad only to log it and returns nothing. A missing or non-boolean value keeps the
     * local default of true.
     */
    fun logShowAd(json: String) {
        var showAd = true
        try {
            showAd = JSONObject(json).getBoolean("show_ad")
            val rtnCode = "APIResponse: Key: show_ad Parsed JSON String Value: ".plus(showAd)
            Log.i(TAG, rtnCode)
        } catch (e: JSONException) {
            val errCode = "APIResponse: Parsing JSON Fail: ".plus(e.message)
            Log.v(TAG, errCode)
        }
    }



    /**
     * Width and height must both exist under "size". If either is missing, the whole result stays
     * 0x0.
     */
    fun parseSize(jsonExtString: String): Size {
        var size = Size(0, 0)
        try {
            size = Size(
                JSONObject(jsonExtString).getJSONObject("size").getInt("width"),
                JSONObject(jsonExtString).getJSONObject("size").getInt("height")
            )
        } catch (e: JSONException) {
            val errCode = "APIResponse: Parsing JSON Fail: ".plus(e.message)
            Log.v(TAG, errCode)
        }
        return size
    }

    /**
     * Only the four listed keys are mapped. Any other key logs a notice and yields "", as does a
     * listed key that is absent from the ext object.
     */
    fun getExtValue(jsonExtString: String, key: String): String {
        var returnValue = ""
        try {
            val jsonExt = JSONObject(jsonExtString)
            when (key) {
                "effect" -> returnValue = jsonExt.getString("effect") ?: ""
                "currency" -> returnValue = jsonExt.getString("currency") ?: ""
                "messageAbove" -> returnValue = jsonExt.getString("messageAbove") ?: ""
                "messageBelow" -> returnValue = jsonExt.getString("messageBelow") ?: ""
                else -> Log.i("VISX_SDK --->", "API Response Extend JSON Object not containing received key for mapping its value")
            }
        } catch (e: JSONException) {
            val errCode = "APIResponse: Parsing JSON Fail: ".plus(e.message)
            Log.v(TAG, errCode)
        }
        return returnValue
    }

    /**
     * Takes an already parsed ext object rather than text, and a missing price gives 0.0.
     */
    fun parsePrice(jsonExt: JSONObject): Double {
        var price = 0.0
        try {
            price = jsonExt.getDouble("price")
        } catch (e: JSONException) {
            val errCode = "APIResponse: Parsing JSON Fail: ".plus(e.message)
            Log.v(TAG, errCode)
        }
        return price
    }

}
