/*
 * Value source named "APPBUNDLE" that takes its value from the given MacroSource.
 */
package com.zalnenor.android.min;

public final class AppBundleParam extends NamedValueSource {
    public AppBundleParam(MacroSource macroSource) {
        super("APPBUNDLE", macroSource);
    }
}
