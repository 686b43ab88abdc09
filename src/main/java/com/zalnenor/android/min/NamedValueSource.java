/*
 * Tracking parameter with a fixed name whose value is read fresh from its macro source on each
 * call and cast to String.
 */
package com.zalnenor.android.min;

public abstract class NamedValueSource implements TrackingParam {
    public final String name;
    public final MacroSource source;

    public NamedValueSource(String name, MacroSource source) {
        this.name = name;
        this.source = source;
    }

    @Override
    public final String getValue() {
        return (String) source.get();
    }

    @Override
    public final String getName() {
        return name;
    }
}
