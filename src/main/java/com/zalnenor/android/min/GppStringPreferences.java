/*
 * A preference store bound to the GPP header string key. It keeps the same context twice, once in
 * the base and once as context2.
 */
package com.zalnenor.android.min;

import android.content.Context;

public final class GppStringPreferences extends PreferenceStore {

    public final Context context2;

    public GppStringPreferences(final Context context) {
        super(context, "IABGPP_HDR_GppString");
        this.context2 = context;
    }

}
