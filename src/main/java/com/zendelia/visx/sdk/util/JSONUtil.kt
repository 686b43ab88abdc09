/*
 * Helpers for reading org.json data. They return empty results for absent keys, map a JSON array
 * reflectively into config objects, and unwrap a base64 configurations field through
 * Util.decodeBase64.
 */
package com.zendelia.visx.sdk.util

import android.util.Log

import java.util.AbstractList
import java.util.ArrayList
import java.util.LinkedList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object JSONUtil {

    @JvmStatic
    @Throws(JSONException::class)
    fun getArrayOrEmpty(jsonObject: JSONObject, key: String): JSONArray =
        if (jsonObject.has(key)) { jsonObject.getJSONArray(key) } else { JSONArray() }

    @JvmStatic
    @Throws(JSONException::class)
    fun getStringOrEmpty(jsonObject: JSONObject, key: String): String =
        if (jsonObject.has(key)) { jsonObject.getString(key) } else { "" }

    @JvmStatic
    fun toConfigList(jsonArray: JSONArray?, configClass: Class<*>): AbstractList<Any> {
        var result: AbstractList<Any> = ArrayList<Any>()
        if (jsonArray != null && jsonArray.length() > 0) {
            val configList = LinkedList<Any>()
            result = configList
            val size = jsonArray.length()
            for (i in 0 until size) {
                // a failing entry is logged and skipped, the remaining ones are still mapped
                try {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val newObjectInstance = configClass.getConstructor(JSONObject::class.java).newInstance(jsonObject)
                    configList.add(newObjectInstance)
                } catch (e: Exception) {
                    Log.e("VISX_SDK --->", "RemoteConfig -> Config Mapping ERROR -> Generic class not defined correctly")
                }
            }
        }
        return result
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun parseConfigurations(jsonObject: JSONObject) : JSONObject {
        // The decoded text is spliced in as raw JSON, so "[{...}]" becomes
        // {"configurations":[{...}]}. A missing key or failed decode gives {"configurations":},
        // which the JSONObject constructor rejects with a JSONException.
        val json = "{\"configurations\":" + Util.decodeBase64(JSONUtil.getStringOrEmpty(jsonObject, "configurations")) + "}"
        return JSONObject(json)
    }

}
