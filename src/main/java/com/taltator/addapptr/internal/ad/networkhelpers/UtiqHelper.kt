/*
 * Fetches an adtechpass from the optional Utiq SDK and reports exactly one ActionResult to the
 * caller. It first checks that the library is present, that Utiq is initialized and that consent
 * was accepted, failing immediately if any check fails. After that it starts a timer and asks Utiq
 * for ID connect data. Whichever of timeout, success, failure or a thrown error comes first is
 * delivered, and every later outcome is dropped. Each notify path destroys the timer.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Timer
import com.utiq.utiqTech.main.Utiq

internal object UtiqHelper {

    /**
     * The limit passed to Timer. If it expires before Utiq answers, the callback receives
     * Error("Timeout").
     */
    private const val TIMEOUT: Long = 1500

    /**
     * Caches the class lookup. Null means the lookup has not run yet; once it has run, its result
     * is reused.
     */
    private var _hasUtiqLibrary: Boolean? = null

    // Looks up the optional Utiq SDK by name, so a missing library is detected without loading it.
    private val hasUtiqLibrary: Boolean
        get() {
            if (_hasUtiqLibrary == null) {
                _hasUtiqLibrary = try {
                    Class.forName(
                        "com.utiq.utiqTech.main.Utiq", false,
                        this::class.java.classLoader
                    )
                    true
                } catch (_: ClassNotFoundException) {
                    false
                }
            }
            return _hasUtiqLibrary ?: false
        }

    fun fetchAdtechpass(result: (ActionResult<String>) -> Unit) {
        var timer: Timer? = null
        // Ensures that only the first outcome reaches the callback, even if the timer and a Utiq
        // callback both fire.
        var notifiedResult = false

        fun notifyFailure(message: String?) {
            timer?.destroy()
            if (!notifiedResult) {
                notifiedResult = true
                result(ActionResult.Error(message))
            }
        }

        fun notifySuccess(adtechpass: String) {
            timer?.destroy()
            if (!notifiedResult) {
                notifiedResult = true
                result(ActionResult.Success(adtechpass))
            }
        }

        if (!hasUtiqLibrary) {
            notifyFailure("Utiq library not available")
            return
        }

        // Utiq calls may throw, so any Throwable is turned into an Error result that includes its
        // message.
        try {
            if (!Utiq.isInitialized()) {
                notifyFailure("Utiq not initialized")
                return
            }

            if (!Utiq.isConsentAccepted()) {
                notifyFailure("Consent not accepted")
                return
            }
        } catch (t: Throwable) {
            notifyFailure("Error checking Utiq consent: ${t.message ?: "Unknown error"}")
            return
        }

        // The timer is created only after every check has passed. On the early failure paths it
        // stays null, and the destroy calls do nothing.
        timer = Timer(
            TIMEOUT,
            { notifyFailure("Timeout") },
            false,
            false
        ).also {
            it.start()
        }

        try {
            Utiq.fetchIdConnectData(
                onSuccess = { response ->
                    timer?.destroy()

                    response.atid?.also {
                        // A response whose atid is null counts as a failure rather than a success.
                        notifySuccess(it)
                    } ?: run {
                        notifyFailure("Obtained response without adtechpass")
                    }
                },
                onFailure = { error ->
                    notifyFailure(error.message)
                }
            )
        } catch (t: Throwable) {
            notifyFailure("Error fetching adtechpass: ${t.message ?: "Unknown error"}")
        }
    }

}
