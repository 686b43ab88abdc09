/*
 * Initializes the Kidoz SDK once per process from an adId of the form "gameId:publisherToken" and
 * remembers the adId it used. A later call with the same adId returns Success without initializing
 * again. A call with a different adId gets an Error, so only one Kidoz configuration can be
 * active. The SDK reports success or failure later through the listener, and that result is only
 * logged, so Success here means the request was made, not that the SDK finished initializing.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.content.Context
import android.util.Log
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Logger
import net.kidoz.sdk.Kidoz
import net.kidoz.sdk.KidozError
import net.kidoz.sdk.KidozInitializationListener

internal object KidozHelper {

    /**
     * Set just before Kidoz.initialize is called and never cleared, so even a failed asynchronous
     * init blocks later attempts that use a different adId.
     */
    private var initializedAdId: String? = null

    /**
     * Synchronized so that two concurrent first calls cannot both see a null initializedAdId and
     * both initialize.
     */
    @Synchronized
    fun initialize(context: Context, adId: String): ActionResult<*> {
        initializedAdId?.let { usedAdId ->
            if (adId != usedAdId) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.log(
                        Log.WARN,
                        Logger.formatMessage(
                            KidozHelper::class.java,
                            "Kidoz already initialized with different adId. Check your network key configuration."
                        )
                    )
                }
                return ActionResult.Error("Kidoz already initialized with different gameId.")
            }
        }

        // Example: "123:abc" gives gameId "123" and token "abc". Parts after the second are
        // ignored, and a string without ':' fails the size check below.
        val idParts = adId.split(Regex(":"))
        if (idParts.size < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(
                    Log.WARN,
                    Logger.formatMessage(KidozHelper::class.java, "not enough arguments for Kidoz config")
                )
            }
            return ActionResult.Error("Not enough arguments in adId.")
        }

        // Only the first valid call gets here with null; repeat calls with the same adId skip this
        // block and return Success.
        if (initializedAdId == null) {
            initializedAdId = adId
            val gameId = idParts[0]
            val publisherToken = idParts[1]
            Kidoz.initialize(context, gameId, publisherToken, object : KidozInitializationListener {
                override fun onInitSuccess() {
                    if (Logger.isLoggable(Log.DEBUG)) {
                        Logger.log(
                            Log.DEBUG,
                            Logger.formatMessage(KidozHelper::class.java, "Kidoz SDK initialized")
                        )
                    }
                }

                override fun onInitError(error: KidozError) {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.log(
                            Log.ERROR,
                            Logger.formatMessage(KidozHelper::class.java, "Kidoz SDK failed to initialize: $error")
                        )
                    }
                }
            })
        }
        return ActionResult.Success(null)
    }
}
