/*
 * Builds a nested JSON description of the ad environment. A single JSONObject holds one sub-object
 * per category, created in init, and put writes each key into the sub-object its category names.
 * populateFromManager fills the app, creative, device, placement and user fields in one pass. It
 * reads them from the SDK manager, its context and package info, the build constants, the display
 * and the default shared preferences. hasStoredRemoteConfig is static, so it can be called without
 * an instance, and populateFromManager also uses it for an app field.
 */
package com.zendelia.visx.sdk.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.preference.PreferenceManager

import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.mraid.orientation.OrientationHandler
import com.zendelia.visx.sdk.util.display.DisplayUtil

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * JSONEnv keeps track of configuration values grouped by category:
 *  App configuration,
 *  Creative configuration,
 *  User's device configuration,
 *  Publisher's ad placement configuration,
 *  Up to a certain level on user configuration.
 */
class JSONEnv() {

    /**
     * Each value string is the key of a sub-object in envData. NONE has no sub-object and makes
     * put write at the top level.
     */
    enum class Category (val value:String){
        NONE("none"),
        APP("app"),
        CREATIVE("creative"),
        DEVICE("device"),
        PLACEMENT("placement"),
        USER("user")
    }

    /**
     * A replacement object must keep the category keys. Without them, put for any category but
     * NONE fails inside and only logs.
     */
    var envData: JSONObject = JSONObject()

    /**
     * Every category except NONE gets an empty object up front, so put can call getJSONObject
     * on it without checking for a missing key.
     */
    init {
        envData.run {
            put(Category.APP.value,JSONObject())
            put(Category.CREATIVE.value,JSONObject())
            put(Category.DEVICE.value,JSONObject())
            put(Category.PLACEMENT.value,JSONObject())
            put(Category.USER.value,JSONObject())
        }
    }

    /**
     * A repeated key replaces the earlier value in the same category. A JSONException, such as one
     * from a NaN or infinite double, is logged and the value is dropped, so callers never see it.
     */
    fun put(category: Category, key:String, value:Any) {
        try {
            when(category) {
                Category.NONE -> envData.put(key,value)
                else -> envData.getJSONObject(category.value).put(key, value)
            }
        } catch (e: JSONException) {
            VISXLog.logError("JSON_ENV.put() exception: " + e.message)
        }
    }

    fun populateFromManager(manager: VisxAdSDKManager) {
        val context = manager.getContext()
        with (context) {

            // APP Config
            put(Category.APP, "platform", manager.platform)

            // This is true only when a stored remote config string exists and is not the sentinel
            // default.
            put(Category.APP, "hasRemoteConfig", hasStoredRemoteConfig(context))
            put(Category.APP, "appName", Util.getAppLabel(context) ?: "App name could not be acquired")

            // This stays empty when the package lookup fails, so appVersion is then an empty
            // string.
            var versionName = ""
            try {
                versionName = packageManager.getPackageInfo(packageName, 0).versionName.toString()
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            put(Category.APP, "appVersion", versionName)
            put(Category.APP, "minTarget", ((packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).applicationInfo.minSdkVersion).toLong()))


            // CREATIVE Config
            put(Category.CREATIVE, "placementType", manager.placementType)

            // DEVICE Config
            val deviceCategory = Category.DEVICE
            put(deviceCategory, "os", "Android")
            put(deviceCategory, "osVersion", Build.VERSION.RELEASE)
            put(deviceCategory, "orientation", OrientationHandler.getOrientation(context))
            // The width and height are stored as doubles in a nested object under screenSize.
            put(deviceCategory, "screenSize", JSONObject().apply {
                put("width", DisplayUtil.getDisplaySize(context).width.toDouble())
                put("height", DisplayUtil.getDisplaySize(context).height.toDouble())
            })
            put(deviceCategory, "manufacturer", Build.MANUFACTURER)
            put(deviceCategory, "model", Build.MODEL)
            put(deviceCategory, "browserLanguage", Locale.getDefault().language)

            // PLACEMENT Config
            put(Category.PLACEMENT, "anchorViewType", manager.anchorView?.javaClass?.simpleName ?: "")
            put(Category.PLACEMENT, "publisherSize", JSONObject().apply {
                put("width", manager.width)
                put("height", manager.height)
            })

            // This method always reports false here.
            put(Category.PLACEMENT, "isMediation", false)
            put(Category.PLACEMENT, "auid", manager.auid)
            // USER Config
            put(Category.USER, "idType", "aaid")
            val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
            // This is the IAB TCF consent string key in the default shared preferences. A missing
            // value becomes an empty string.
            val consentString = sharedPrefs.getString("IABTCF_TCString", "")
            put(Category.USER, "consentString", consentString ?: "")

            }
        }

    companion object {

        @JvmStatic
        fun hasStoredRemoteConfig(context: Context): Boolean {
            val DEFAULT_RESPONSE_SETTING = "not.stored" //place any default here in case no shared prefs for our config exists
            val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
            val storedSetting = sharedPref.getString("json.shared.pref.key", DEFAULT_RESPONSE_SETTING)
            // For example, a missing key yields the default "not.stored" and returns false, and an
            // empty stored string also returns false. Any other text returns true.
            return storedSetting != null && storedSetting.isNotEmpty() && storedSetting != DEFAULT_RESPONSE_SETTING
        }

    }

}
