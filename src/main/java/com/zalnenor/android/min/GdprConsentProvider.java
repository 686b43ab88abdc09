/*
 * Merges consent from three sources into one AdTagSource each time getTagInfo is called. The
 * sources are the GPP header string, the GPP TCF EU string with its gdprApplies flag, and the TCF
 * store. Shared preferences are read directly on every call, with no caching.
 */
package com.zalnenor.android.min;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class GdprConsentProvider implements AdTagSourceProvider {
    public final TcfConsentStore store;
    public final GppStringPreferences preferenceSource;

    public GdprConsentProvider(TcfConsentStore store, GppStringPreferences source) {
        this.store = store;

        this.preferenceSource = source;
    }

    @Override
    public final AdTagSource getTagInfo() {
        // Starts from an empty state and merges in a fixed order; which side wins in a conflict
        // depends on ConsentState.merge.
        ConsentState current = new ConsentState(null, null, false);
        GppStringPreferences source = this.preferenceSource;
        String gppString = PreferenceManager.getDefaultSharedPreferences(source.context).getString(source.preferenceKey, null);
        ConsentState gppConfig;
        if (gppString == null) {
            gppConfig = null;
        } else {
            gppConfig = new ConsentState(gppString, null, false);
        }
        // context2 is the same Context as context, so both reads use the same default preferences.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(source.context2);
        String tcString = preferences.getString("IABGPP_TCFEU2_TCString", null);
        // gdprApplies is true only when the stored int is 1; if it is missing it defaults to 0,
        // which means false. Without a TCF string, only the GPP header state, possibly null, is
        // merged before the store's result.
        return current.merge(tcString != null
                ? new ConsentState(null, tcString, preferences.getInt("IABGPP_TCFEU2_gdprApplies", 0) == 1).merge(gppConfig)
                : gppConfig).merge(store.readConsent());
    }
}
