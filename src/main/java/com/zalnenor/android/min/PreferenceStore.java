/*
 * Base class that holds a Context and one shared-preferences key; GdprConsentProvider reads that
 * key from this context's default preferences.
 */
package com.zalnenor.android.min;

import android.content.Context;

import java.util.HashSet;

public abstract class PreferenceStore {
    public final Context context;

    public final String preferenceKey;

    public PreferenceStore(Context context, String key) {
        new HashSet<>();
        this.context = context;
        this.preferenceKey = key;
    }

}
