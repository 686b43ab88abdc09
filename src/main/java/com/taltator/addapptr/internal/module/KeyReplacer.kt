/*
 * Substitutes `{key}` placeholders in ad configs' `adId` and `extraInfo` with caller-supplied
 * values. Top-level configs are walked, and combined configs are unpacked into their inner ad
 * configs. When there is nothing to replace, the input list itself is returned. Otherwise the
 * edits are made on `copy()` results and that new list is returned.
 */
package com.taltator.addapptr.internal.module

import android.util.Log
import com.taltator.addapptr.internal.CombinedRtaAdConfig
import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.config.AdConfig

object KeyReplacer {
    fun prepareConfigs(
        configs: List<AbstractAdConfig>,
        networkKeyReplacements: Map<String, String>?
    ): List<AbstractAdConfig> {

        // Both a null and an empty map skip copying entirely, so callers receive the same list
        // instance.
        if (networkKeyReplacements.isNullOrEmpty()) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(KeyReplacer::class.java, "No replacements to be performed, using original configs")
                )
            }
            return configs
        }

        // Replacement mutates fields, so it runs on the copies rather than on the entries of
        // `configs`. Configs that are neither combined nor `AdConfig` are copied but left
        // unchanged.
        val configsCopy = configs.map { it.copy() }
        configsCopy.forEach { config ->
            if (config is CombinedRtaAdConfig) {
                config.adConfigs.forEach {
                    performReplacement(it, networkKeyReplacements)
                }
            } else if (config is AdConfig) {
                performReplacement(config, networkKeyReplacements)
            }
        }

        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(
                Log.VERBOSE,
                Logger.formatMessage(KeyReplacer::class.java, "Replaced configs: $configsCopy")
            )
        }

        return configsCopy
    }

    private fun performReplacement(config: AdConfig, replacements: Map<String, String>) {
        replacements.forEach { (key, value) ->
            config.adId = config.adId.replace("{$key}", value, ignoreCase = false)
            config.extraInfo = config.extraInfo?.replace("{$key}", value, ignoreCase = false)
        }
    }
}
