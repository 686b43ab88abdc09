/*
 * Remembers which network and bidder last loaded or failed, and returns the matching bidder's
 * config, falling back to the base config. getConfig reflects only the most recent didLoadAd or
 * didFailToLoad call; before either is called, it returns the base config.
 */
package com.taltator.addapptr.internal.ad.networkhelpers.bidderconfigmanager

import com.taltator.addapptr.internal.config.AdConfig
import com.rtb.sdk.protocols.RTBDSPAdProtocol

internal class RTBRequestConfigManager(
    private val config: AdConfig,
    bidders: List<RTBDSPAdProtocol>
) {
    private var currentNetworkName: String? = null
    var currentBidderName: String? = null
        private set

    private val graviteSDKName = "Gravite"
    private val biddersConfig = mutableListOf<RTBBidderConfig>()

    init {
        biddersConfig.addAll(bidders.map { RTBBidderConfig(it, config) })
    }

    fun didLoadAd(network: String, bidder: String) {
        currentNetworkName = network
        // An empty bidder name is stored as null.
        currentBidderName = bidder.ifEmpty { null }
    }

    fun didFailToLoad(network: String) {
        // When Gravite fails, one name is chosen at random from Gravite plus every bidder name. If
        // Gravite is chosen, getConfig returns the base config.
        currentNetworkName = if (network == graviteSDKName) {
            buildList {
                add(graviteSDKName)
                addAll(biddersConfig.map { bidder -> bidder.name })
                shuffle()
            }.first()
        } else {
            network
        }
        currentBidderName = null
    }

    fun getConfig(): AdConfig {
        // Bidder names are non-null, so a null currentNetworkName matches no bidder and the base
        // config is returned.
        val bidderConfig = biddersConfig.find { it.name.equals(currentNetworkName) }
        return bidderConfig?.config ?: config
    }
}
