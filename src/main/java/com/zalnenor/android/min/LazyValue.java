/*
 * Holds a value that a MacroSource computes on first request and that is cached after that.
 */
package com.zalnenor.android.min;

public final class LazyValue {

    public final MacroSource initializer;
    public boolean initialized = false;
    public Object value;

    public LazyValue(final MacroSource initializer) {
        if (initializer == null) {
            throw new IllegalArgumentException("initializer cannot be null!");
        }
        this.initializer = initializer;
    }

    /**
     * Synchronized so that concurrent first calls run the initializer only once; the flag, not a
     * null check, marks completion, so a null result is cached too.
     */
    public final synchronized Object getValue() {
        if (!initialized) {
            value = initializer.getValue();
            initialized = true;
        }
        return value;
    }

}
