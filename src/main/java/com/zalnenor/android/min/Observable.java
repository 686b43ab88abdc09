/*
 * Interface for a value read through get, with EventConsumer listeners added and removed, and
 * getOrDefault falling back on null.
 */
package com.zalnenor.android.min;

public interface Observable {
    Object get();

    /**
     * A null value counts as absent.
     */
    default Object getOrDefault(Object defaultValue) {
        Object value = this.get();
        return value == null ? defaultValue : value;
    }

    void addListener(EventConsumer consumer);

    void removeListener(EventConsumer consumer);
}
