/*
 * Exposes the BUNDLE_ID value by handing that name and its source to NamedValueSource.
 */
package com.zalnenor.android.min;

public final class BundleIdParam extends NamedValueSource {
    public BundleIdParam(MacroSource source) {
        super("BUNDLE_ID", source);
    }
}
