/*
 * Gates collapsible banner requests, allowing one only when options exist and the configured delay
 * has passed since the last recorded request.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.CollapsibleBannerOptions
import java.util.Date

class AdCollapsableBannerLoader(val options: CollapsibleBannerOptions?) {
    private var lastRequestTimeStamp: Long = 0
    val position: CollapsibleBannerOptions.CollapsiblePosition? = options?.position

    fun canLoadCollapsibleBanner(): Boolean {
        if (options == null) {
            return false
        }
        val now = Date()
        // Strictly greater: with minDelayInSeconds 30, a check exactly 30000 ms after the last
        // request is still refused.
        return now.time - lastRequestTimeStamp > options.minDelayInSeconds * 1000
    }

    fun didRequestCollapsibleBanner() {
        lastRequestTimeStamp = Date().time
    }
}
