/*
 * Declares no members, so it serves only as a type for its implementers.
 */
package com.zalnenor.android.min;

public interface AdCacheEntry {}
