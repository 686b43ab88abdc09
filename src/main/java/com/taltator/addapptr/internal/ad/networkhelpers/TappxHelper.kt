/*
 * Configures the Tappx SDK's child-directed and location-collection flags from the shared module
 * settings. It also builds an optional AdRequest from user targeting data, and returns null when
 * neither gender nor year of birth is known.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.content.Context
import com.taltator.addapptr.AATKitGender
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.TargetingInformation
import com.tappx.sdk.android.AdRequest
import com.tappx.sdk.android.Tappx

internal object TappxHelper {

    fun init(context: Context) {
        Tappx.setCoppaCompliance(context, ChildNetworkStopList.isChildDirected)
        Tappx.setCollectLocationEnabled(context, LocationUtils.isGeoTrackingEnabled)
    }

    /**
     * Returns null unless gender or yearOfBirth is present. The first value present creates the
     * request, so targeting with only yearOfBirth 1990 yields a request that carries just that
     * year.
     */
    fun createAdRequest(targetingInformation: TargetingInformation?): AdRequest? {
        var result: AdRequest? = null

        targetingInformation?.userTargeting?.let { userTargeting ->
            userTargeting.gender
                ?.let {
                    // This when is used as a value, so the compiler requires it to cover every
                    // AATKitGender case, which is why no else branch is needed.
                    when (it) {
                        AATKitGender.MALE -> AdRequest.Gender.MALE
                        AATKitGender.FEMALE -> AdRequest.Gender.FEMALE
                        AATKitGender.OTHER -> AdRequest.Gender.OTHER
                    }
                }
                ?.also {
                    // Reuses a request that already exists, so both fields end up on the same
                    // AdRequest object.
                    result = result ?: AdRequest()
                    result?.gender(it)
                }

            userTargeting.yearOfBirth?.also {
                result = result ?: AdRequest()
                result?.yearOfBirth(it)
            }
        }

        return result
    }

}
