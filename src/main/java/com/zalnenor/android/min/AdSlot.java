/*
 * Empty marker type; image cache entries hold weak references to slots of this type.
 */
package com.zalnenor.android.min;

public interface AdSlot {
}
