/*
 * Pairs a value source with a count limit, and carries a mutable timestamp starting at zero and a
 * stored value.
 */
package com.zalnenor.android.min;

public final class ScheduledItem {
    public final MacroSource factory;
    public final int maxCount;

    public long timestamp = 0L;
    public Object value;

    public ScheduledItem(MacroSource factory, int maxCount) {
        this.factory = factory;
        this.maxCount = maxCount;
    }
}
