/*
 * Observable value that starts as a zero-by-zero Size.
 */
package com.zalnenor.android.min;

public final class DefaultSizeProvider extends ObservableValue {
    public DefaultSizeProvider() {
        super(new Size(0, 0));
    }
}
