/*
 * Observable boolean flag that starts out true.
 */
package com.zalnenor.android.min;

public final class EnabledFlag extends ObservableValue {
    public static EnabledFlag instance;

    public EnabledFlag() {
        super(true);
    }

    /**
     * A null stored value is reported as false, so callers get a non-null result.
     */
    @Override
    public final Object get() {
        final Boolean value = (Boolean) this.value.get();
        return value == null ? false : value;
    }

}
