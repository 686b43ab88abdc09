/*
 * Logs the ad SDK's configuration callbacks under TAG-Ads: whether ad rules came from the server,
 * and an unknown bundle id.
 */
package com.ixsadex.villes

import android.util.Log
import com.taltator.addapptr.AATKit

class ConfigDelegate : AATKit.Delegate {
    override fun aatkitObtainedAdRules(fromTheServer: Boolean) {
        Log.w("TAG-Ads","obtained ad rules, from the server $fromTheServer")
    }
    override fun aatkitUnknownBundleId() {
        Log.w("TAG-Ads","unknown bundle id")
    }
}
