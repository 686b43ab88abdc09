/*
 * Supports Meta bidding adapters by checking once whether the Meta Audience Network classes are on
 * the classpath and caching the answer. It splits an "appId:placementId" network key into a
 * ParsedKey. parseKey logs a warning and returns null when the library is missing or the key has
 * fewer than two parts. Constants pairs parameter names with their string values, and getVersion
 * reports the AATKit version without its '-' suffix.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.util.Log
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.internal.ad.banners.MetaBiddingBanner
import com.taltator.addapptr.internal.module.Logger

internal object MetaBiddingHelper {

    interface MetaBiddingAdapterInterface {
        var placementId: String
        var appId: String
    }

    internal class ParsedKey(val appId: String, val placementId: String)

    enum class Constants(val value: String) {
        // Base keys
        PLACEMENT_ID("extmetatagid"),
        APP_ID("extmetaappid"),

        TOKEN("extmetabuyeruid"),
        PLATFORM_ID("extmetaplatformid"),
        VERSION("extmetavers"),
        TEST_MODE("extmetatest")
    }

    /**
     * Null until hasMetaLibrary is first read. It is not synchronized, so concurrent first reads
     * may each run the lookup.
     */
    private var _hasMetaLibrary: Boolean? = null
    private val hasMetaLibrary: Boolean
        get() {
            if (_hasMetaLibrary == null) {
                // The one-argument Class.forName also initializes the class when it is found.
                _hasMetaLibrary = try {
                    // Check for MetaBidding library
                    Class.forName("com.facebook.ads.AudienceNetworkAds")
                    true
                } catch (e: ClassNotFoundException) {
                    // MetaBidding library not available
                    false
                }
            }
            return _hasMetaLibrary == true
        }

    fun getVersion(): String {
        // Example: "3.1.0-beta" becomes "3.1.0"; a version without '-' is returned unchanged.
        return AATKit.getVersion().substringBefore('-')
    }

    fun parseKey(key: String): ParsedKey? {
        if (!hasMetaLibrary) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(
                    Log.WARN,
                    Logger.formatMessage(MetaBiddingBanner::class.java, "MetaBidding library not available")
                )
            }
            return null
        }

        val parts = key.split(":")
        if (parts.size < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(
                    Log.WARN,
                    Logger.formatMessage(MetaBiddingBanner::class.java, "Invalid key format: $key")
                )
            }
            return null
        }

        // Parts after the second are ignored: "111:222:x" gives appId "111" and placementId "222".
        return ParsedKey(appId = parts[0], placementId = parts[1])
    }

}
