/*
 * Stateless Android helpers for hiding the soft keyboard for an ad view, opening a URL in an
 * external app, decoding base64 to UTF-8 text, and reading the app's label. openInBrowser reports
 * each outcome through remote logging and returns false on failure. decodeBase64 returns an empty
 * string on failure, and hideKeyboard only logs. getAppLabel returns null when no label can be
 * found.
 */
package com.zendelia.visx.sdk.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.util.Log
import android.view.inputmethod.InputMethodManager

import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.adview.webview.VisxAdView
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.logger.VisxLogLevel

object Util {

    @JvmStatic
    fun hideKeyboard(context: Context, view: VisxAdView) {
        try {
            // Any failure here, including the cast, is caught and only logged at debug level.
            val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        } catch (e: Exception) {
            Log.d("VISX_SDK --->", "InputMethodManager is null")
        }
    }

    @JvmStatic
    fun openInBrowser(manager: VisxAdSDKManager, url: String, isMRAID: Boolean): Boolean {
        // Success means only that startActivity did not throw; a failure would be, for example, an
        // ActivityNotFoundException when no app handles the URI. It does not mean the page loaded.
        // MRAID calls log an extra event before the landing-page event, at DEBUG on success and
        // INFO on failure.
        return try {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            manager.getContext().startActivity(browserIntent)
            if (isMRAID) {
                VISXLog.log(LogType.REMOTE_LOGGING, "Util", "MraidOpenSuccess Additional info: " + url,
                        VisxLogLevel.DEBUG, "canOpenURLInBrowser()", manager)
            }
            VISXLog.log(LogType.REMOTE_LOGGING, "Util", "LandingPageSuccess URL: " + url,
                    VisxLogLevel.DEBUG, "canOpenURLInBrowser()", manager)
            return true
        } catch (e: Exception) {
            if (isMRAID) {
                VISXLog.log(LogType.REMOTE_LOGGING, "Util", "MraidOpenFailed Additional info: " + url + " Exception: " +
                        Log.getStackTraceString(e), VisxLogLevel.INFO, "canOpenURLInBrowser()", manager)
            }
            VISXLog.log(LogType.REMOTE_LOGGING, "Util", "LandingPageFailed Additional info: " + url + " Exception: " +
                    Log.getStackTraceString(e), VisxLogLevel.INFO, "canOpenURLInBrowser()", manager)
            return false
        }
    }

    @JvmStatic
    fun decodeBase64(base64String: String?): String {
        if (base64String == null || base64String.isEmpty()) {
            return ""
        }
        try {
            // Malformed input throws an IllegalArgumentException, which is logged and yields an
            // empty string. Valid input such as "aGk=" gives "hi".
            val decodedBytes = Base64.decode(base64String, Base64.DEFAULT)
            return String(decodedBytes, charset("UTF-8"))
        } catch (e: Exception) {
            VISXLog.logError("Decoding base64 string: " + e.message)
        }
        return ""
    }

    @JvmStatic
    fun getAppLabel(context: Context?): String? {
        val applicationInfo = context?.applicationInfo
        // A labelRes of 0 means there is no string resource, so the plain nonLocalizedLabel is
        // used and may be null. A null context also takes this branch and returns null.
        val stringId: Int = applicationInfo?.labelRes ?: 0
        return if (stringId == 0) {
            applicationInfo?.nonLocalizedLabel?.toString()
        } else {
            context?.getString(stringId)
        }
    }

}
