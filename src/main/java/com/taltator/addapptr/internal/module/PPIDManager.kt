/*
 * Supplies a random UUID as a publisher-provided identifier and persists it with a creation
 * timestamp through SharedPreferencesHelper. `getPPID` returns null unless automatic PPID is
 * enabled and consent for the ad id is present. Otherwise it reuses the stored id, or replaces it
 * when it is missing or older than twelve calendar months.
 */
package com.taltator.addapptr.internal.module

import android.util.Log
import com.taltator.addapptr.internal.ConsentHelper
import java.util.Calendar
import java.util.UUID

object PPIDManager {
    /**
     * Defaults to false, so `getPPID` yields null until a caller turns this on.
     */
    var automaticPpidEnabled = false
    private const val PPID_SHARED_PREFERENCES_KEY = "aatkit_ppid_string"
    private const val PPID_SHARED_PREFERENCES_TIMESTAMP_KEY = "aatkit_ppid_timestamp"

    /**
     * Reads storage on every access, so values are never cached in memory.
     */
    private val ppid: String?
        get() = SharedPreferencesHelper.read(PPID_SHARED_PREFERENCES_KEY, null)

    private val ppidTimestamp: Long
        get() = SharedPreferencesHelper.read(PPID_SHARED_PREFERENCES_TIMESTAMP_KEY, 0L)

    private fun storePpidToSharedPreferences(newPPID: String) {
        SharedPreferencesHelper.write(PPID_SHARED_PREFERENCES_KEY, newPPID)
        // The timestamp is written after the id, so a regenerated id restarts its twelve-month
        // lifetime.
        SharedPreferencesHelper.write(PPID_SHARED_PREFERENCES_TIMESTAMP_KEY, System.currentTimeMillis())
    }

    fun getPPID(): String? {
        if (!automaticPpidEnabled) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(PPIDManager::class.java, "Automatic PPID is disabled"))
            }
            return null
        }

        if (!ConsentHelper.addApptrHasConsentForAdId()) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(
                    Log.DEBUG,
                    Logger.formatMessage(PPIDManager::class.java, "AATKit does not have consent, PPID cannot be retrieved")
                )
            }
            return null
        }

        var ppid = ppid
        val ppidTimestamp = ppidTimestamp
        // A zero timestamp is the default for a missing entry and is handled like a missing id.
        if (ppid == null || ppidTimestamp == 0L) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(
                    Log.DEBUG,
                    Logger.formatMessage(PPIDManager::class.java, "No PPID found in shared preferences, generating a new one")
                )
            }
            ppid = UUID.randomUUID().toString()
            storePpidToSharedPreferences(ppid)
        } else if (isOlderThan12Months(ppidTimestamp)) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(
                    Log.DEBUG,
                    Logger.formatMessage(PPIDManager::class.java, "PPID timestamp is older than 12 months, generating a new one")
                )
            }
            ppid = UUID.randomUUID().toString()
            storePpidToSharedPreferences(ppid)
        }
        return ppid
    }

    /**
     * Subtracts twelve calendar months from the current local time, so the cutoff follows month
     * lengths rather than a fixed day count. A timestamp exactly at the cutoff is not older.
     */
    private fun isOlderThan12Months(timestamp: Long): Boolean {
        val currentTimeMillis = System.currentTimeMillis()
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = currentTimeMillis
        calendar.add(Calendar.MONTH, -12)
        return timestamp < calendar.timeInMillis
    }
}
