/*
 * Pairs a vendor key result with that vendor's list of verification scripts; both are fixed when
 * the object is built.
 */
package com.zalnenor.android.min;

import java.util.List;

public final class VerificationConfig {
    public final Result vendorKey;
    public final List scripts;

    public VerificationConfig(Result result, List scripts) {
        this.vendorKey = result;
        this.scripts = scripts;
    }
}
