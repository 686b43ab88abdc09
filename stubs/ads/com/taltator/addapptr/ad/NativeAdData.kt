// Stand-in for the ad-mediation SDK's public API (no ads, no network).
package com.taltator.addapptr.ad

data class NativeAdData(val title: String?, val imageUrl: String?)
