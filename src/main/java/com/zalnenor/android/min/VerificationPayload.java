/*
 * Holds a verification script marker and its resource list, both stored as passed.
 */
package com.zalnenor.android.min;

import java.util.ArrayList;

public final class VerificationPayload {
    public final Marker script;
    public final ArrayList resources;

    public VerificationPayload(Marker str, ArrayList arrayList) {
        this.script = str;
        this.resources = arrayList;
    }
}
