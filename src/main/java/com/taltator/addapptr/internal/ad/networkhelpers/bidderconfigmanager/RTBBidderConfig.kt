/*
 * Derives a per-bidder AdConfig from an RTB DSP adapter. It keeps the adapter's bidder name and
 * sets network and adId on originalConfig.copy(): the network comes from the bidder name, and the
 * adId from the adapter's type. RTBRequestConfigManager looks these configs up by name.
 */
package com.taltator.addapptr.internal.ad.networkhelpers.bidderconfigmanager

import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.internal.ad.networkhelpers.AdMobDSPHelper
import com.taltator.addapptr.internal.ad.networkhelpers.MetaBiddingHelper
import com.taltator.addapptr.internal.config.AdConfig
import com.rtb.sdk.protocols.RTBDSPAdProtocol

internal class RTBBidderConfig(adapter: RTBDSPAdProtocol, originalConfig: AdConfig) {
    var name: String
    var config: AdConfig

    init {
        name = adapter.bidderName

        val config = originalConfig.copy()
        getNetwork(adapter.bidderName)?.also { network ->
            config.network = network
        }

        // AdMob adapters supply adID, or an empty string when it is missing. Meta adapters supply
        // "appId:placementId", so app 123 with placement 456 gives "123:456". Any other adapter
        // gets an empty adId.
        val adID = when (adapter) {
            is AdMobDSPHelper.AdMobDSPAdapterInterface -> {
                adapter.adID.orEmpty()
            }

            is MetaBiddingHelper.MetaBiddingAdapterInterface -> {
                "${adapter.appId}:${adapter.placementId}"
            }

            else -> {
                ""
            }
        }
        config.adId = adID

        this.config = config
    }

    companion object {
        /**
         * Matching is exact and case-sensitive, so "admob" returns null and the copied config's
         * network is left as it was.
         */
        fun getNetwork(name: String): AdNetwork? =
            when (name) {
                "Admob" -> {
                    AdNetwork.ADMOBBIDDING
                }
                "meta" -> {
                    AdNetwork.METABIDDING
                }
                else -> {
                    null
                }
            }
    }
}
