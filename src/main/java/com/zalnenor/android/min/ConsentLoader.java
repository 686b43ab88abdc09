/*
 * Builds a consent provider from the TCF store and the GPP preferences, then hands it to the given
 * consumer before returning.
 */
package com.zalnenor.android.min;

import android.content.Context;

import java.util.HashSet;

public final class ConsentLoader {
    public final Context context;

    public ConsentLoader(Context appContext) {
        this.context = appContext;
        new HashSet<>();
    }

    /**
     * GdprConsentProvider calls readConsent again on every getTagInfo, so consent is read fresh
     * each time the provider is queried.
     */
    public final void loadConsent(final boolean s, final EventConsumer consentListenerWrapper) {
        TcfConsentStore store = new TcfConsentStore(context);
        GppStringPreferences gppPreferences = new GppStringPreferences(context);
        if (s) {
            store.readConsent();
        }
        GdprConsentProvider provider = new GdprConsentProvider(store, gppPreferences);
        consentListenerWrapper.accept(provider);

    }
}
