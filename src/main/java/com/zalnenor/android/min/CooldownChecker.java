/*
 * Answers whether a placement is on cooldown, using the record the store loads for it.
 */
package com.zalnenor.android.min;

public final class CooldownChecker {
    public final CooldownStore cooldownStore;

    public CooldownChecker(CooldownStore cooldownStore) {
        this.cooldownStore = cooldownStore;
    }

    public final boolean isOnCooldown(String placementId) {
        if (placementId == null) {
            throw new IllegalArgumentException("placement ID must not be null");
        }

        CooldownRecord cooldownRecord = cooldownStore.load(placementId);
        // A missing record, a mode other than 1, or a stored time at or before now all mean no
        // cooldown.
        return cooldownRecord != null && cooldownRecord.mode == 1 && cooldownRecord.time > System.currentTimeMillis();
    }
}
