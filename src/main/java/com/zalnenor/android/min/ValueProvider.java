/*
 * Interface for any source that returns one value as an untyped Object.
 */
package com.zalnenor.android.min;

public interface ValueProvider {
    Object getValue();
}
