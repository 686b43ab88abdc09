/*
 * Pairs a tag's PlaybackStatus with a flag telling whether it came from cache.
 */
package com.zalnenor.android.min;

public final class TagLoadResult {
    public final PlaybackStatus tag;
    public final boolean fromCache;

    public TagLoadResult(final PlaybackStatus tag, final boolean fromCache) {
        this.tag = tag;
        this.fromCache = fromCache;
    }
}
