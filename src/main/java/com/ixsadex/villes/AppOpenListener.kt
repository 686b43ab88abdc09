/*
 * Receives the ad SDK's app-open placement callbacks and only logs each one, with its placement,
 * under the TAG-Ads tag. It neither loads nor shows ads itself.
 */
package com.ixsadex.villes

import android.util.Log
import com.taltator.addapptr.AppOpenPlacementListener
import com.taltator.addapptr.Placement

class AppOpenListener : AppOpenPlacementListener {
    override fun onHaveAd(placement: Placement) {
        Log.w("TAG-Ads","have ad placement $placement")
    }
    override fun onNoAd(placement: Placement) {
        Log.w("TAG-Ads","no ad placement $placement")
    }
    override fun onPauseForAd(placement: Placement) {
        Log.w("TAG-Ads","pause for placement $placement")
    }
    override fun onResumeAfterAd(placement: Placement) {
        Log.w("TAG-Ads","resume for placement $placement")
    }
}
