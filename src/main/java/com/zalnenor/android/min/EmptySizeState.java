/*
 * Observable source fixed at a zero-by-zero Size, with a static instance slot.
 */
package com.zalnenor.android.min;

public final class EmptySizeState extends ObservableSource {
    public static EmptySizeState instance;

    public EmptySizeState() {
        super(new Size(0, 0));
    }
}
