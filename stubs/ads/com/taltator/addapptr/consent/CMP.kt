// Stand-in for the ad-mediation SDK's public API (no ads, no network).
package com.taltator.addapptr.consent

import android.app.Activity

interface CMP

/** Google's CMP; here it loads nothing. */
class CMPGoogle(activity: Activity) : CMP
