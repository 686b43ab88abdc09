/*
 * Persists one cooldown record per placement in private shared preferences, as four entries keyed
 * by the placement ID plus a suffix; load rebuilds the record and save writes all four in one
 * edit.
 */
package com.zalnenor.android.min;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public final class CooldownStore {
    public final SharedPreferences prefs;

    public CooldownStore(Application application) {
        prefs = application.getSharedPreferences("com.zalnenor.android.cooldown.prefs", Context.MODE_PRIVATE);
    }

    public final CooldownRecord load(String placementId) {
        Utils.requireNonNull(placementId);
        // -1 marks an absent key, so if any of the four entries is missing, or holds -1, the whole
        // record counts as absent and null is returned.
        long lastInteractionTime = prefs.getLong(placementId + "-time", -1);
        if (lastInteractionTime == -1) {
            return null;
        }
        int currentImpressionCount = prefs.getInt(placementId + "-cur_imp", -1);
        if (currentImpressionCount == -1) {
            return null;
        }
        int maxImpressionCount = prefs.getInt(placementId + "-max_imp", -1);
        if (maxImpressionCount == -1) {
            return null;
        }
        int cooldownMode = prefs.getInt(placementId + "-mode", -1);
        if (cooldownMode == -1) {
            return null;
        }
        return new CooldownRecord(lastInteractionTime, maxImpressionCount, currentImpressionCount, cooldownMode);
    }

    public final void save(String placementId, CooldownRecord cooldownRecord) {
        Utils.requireNonNull(placementId);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the four keys change together.
        prefs
                .edit()
                .putLong(placementId + "-time", cooldownRecord.time)
                .putInt(placementId + "-cur_imp", cooldownRecord.currentImpressions)
                .putInt(placementId + "-max_imp", cooldownRecord.maxImpressions)
                .putInt(placementId + "-mode", cooldownRecord.mode)
                .apply();
    }

}
