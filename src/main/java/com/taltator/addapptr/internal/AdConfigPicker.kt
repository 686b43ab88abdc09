/*
 * Chooses which ad configuration a placement should use next. pickAdConfig and canPickConfig run
 * the same selection pass over the configurations list. Configs on disabled networks are skipped,
 * and the rest are ranked by priority, then by a score comparing each config's share of
 * impressions with its target percentage, then by target percentage, fill rate and time since last
 * try. pickAdConfig remembers the winner in pickedConfig, and assigning a new configurations list
 * resets it.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.config.AdConfig

class AdConfigPicker {
    var configurations: ArrayList<AbstractAdConfig>? = null
            set(value) {
                field = value
                pickedConfig = null
            }

    var pickedConfig: AbstractAdConfig? = null
        private set

    fun pickAdConfig(stats: PlacementStats): AbstractAdConfig? {
        // The result is stored even when it is null, so a failed pick clears the previous one.
        pickedConfig = pickAd(configurations ?: return null, stats)
        return pickedConfig
    }

    fun canPickConfig(stats: PlacementStats): Boolean {
        // Runs the same selection as pickAdConfig but leaves pickedConfig untouched.
        return pickAd(configurations ?: return false, stats) != null
    }

    /**
     * Removes the config from the list only; pickedConfig keeps any reference it already holds.
     */
    fun removeConfig(config: AbstractAdConfig?) {
        if (config != null) {
            configurations?.remove(config)
        }
    }

    private fun pickAd(
        configs: ArrayList<AbstractAdConfig>,
        stats: PlacementStats
    ): AbstractAdConfig? {
        // Starting at priority 999999 lets the first enabled config with a smaller priority become
        // the initial best.
        var bestScore = 0.0f
        var bestPriority = 999999
        var bestPercentage = 0
        var bestLastTryTimestamp: Long = 0
        var bestConfig: AbstractAdConfig? = null

        for (config in configs) {
            // skip networks that aren't enabled
            if (config is AdConfig) {
                if (!SupportedNetworks.isNetworkEnabled(config.network)) {
                    continue
                }
            }

            // calculate current score
            // if configuration is turned off, just set score to 0
            val score = if (config.percentage == 0) {
                0.0f
            } else if (stats.totalImpressionsCount == 0) {
                // no ad has been shown yet, so the score depends on the percentage only
                config.percentage / 50.0f
            } else {
                // configs without impressions count as 0.8 impressions to avoid a division by zero
                val configImpressionsCount = stats.getImpressionsCount(config).let {
                    if (it == 0.0f) 0.8f else it
                }
                // Example: 10 total impressions at 30% expect 3, so a config with 2 impressions
                // scores 1.5 and one with none scores 3 / 0.8 = 3.75.
                val expectedImpressionsCount = stats.totalImpressionsCount * config.percentage / 100f
                //--> ((desired % of total impressions) * (total impressions)) / (impressions so far)
                expectedImpressionsCount / configImpressionsCount
            }

            // if priority is smaller that best priority so far, then pick this config
            var shouldPickConfig = false
            // A lower priority number wins outright; a higher score wins only when the priority is
            // not worse.
            if (config.priority < bestPriority) {
                shouldPickConfig = true
            } else if (score > bestScore && config.priority <= bestPriority) {
                shouldPickConfig = true
            }

            // With equal priority and score, the larger target percentage wins.
            if (config.priority == bestPriority && score == bestScore &&
                config.percentage > bestPercentage
            ) {
                shouldPickConfig = true
            }

            var rate = 100
            var bestRate = 100
            // Both rates stay at 100 outside the else branch, as they also do for configs with no
            // request statistics.
            if (config.priority != bestPriority || score != bestScore ||
                config.percentage != bestPercentage
            ) {
                // fill rates are only compared when everything above is equal
            } else {
                // check fill rate
                val networkStatistics =
                    stats.totalNetworksStatistics[config]
                val bestNetworkStatistics: AdNetworkStatistics? =
                    bestConfig?.let {
                        stats.totalNetworksStatistics[it]
                    }
                if (networkStatistics != null && networkStatistics.numRequests > 0) {
                    // Integer percent: 7 responses to 9 requests gives 77.
                    rate = 100 * networkStatistics.numResponses / networkStatistics.numRequests
                }
                if (bestNetworkStatistics != null &&
                    bestNetworkStatistics.numRequests > 0
                ) {
                    bestRate = 100 * bestNetworkStatistics.numResponses /
                            bestNetworkStatistics.numRequests
                }
                if (rate > bestRate) {
                    shouldPickConfig = true
                } else if (rate == bestRate) {
                    // With equal fill rates, the config tried least recently wins.
                    shouldPickConfig =
                        shouldPickConfig || (config.lastTryTimestamp < bestLastTryTimestamp)
                }
            }

            // With every other criterion tied, the smaller lastTryTimestamp also wins here.
            if (config.priority == bestPriority && score == bestScore &&
                config.percentage == bestPercentage && rate == bestRate &&
                config.lastTryTimestamp < bestLastTryTimestamp
            ) {
                shouldPickConfig = true
            }

            if (shouldPickConfig) {
                bestScore = score
                bestPriority = config.priority
                bestPercentage = config.percentage
                bestLastTryTimestamp = config.lastTryTimestamp
                bestConfig = config
            }
        }

        // Null when, for example, the list is empty or every entry is skipped as a disabled
        // network.
        return bestConfig
    }
}
