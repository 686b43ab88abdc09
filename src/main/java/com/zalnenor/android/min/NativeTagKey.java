/*
 * Value object for a native tag load, made of slot, ad format, tag URL, tag response, options and
 * size. Two keys built from the same six values compare equal and share a hash code.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.util.Objects;

public final class NativeTagKey implements AdCacheEntry {

    public final String slot;
    public final AdFormat session;
    public final String tagUrl;
    public final Tags$GetNativeTagResponse tagResponse;
    public final TagData options;
    public final SizeKey callback;

    public NativeTagKey(final String slot,
                        final AdFormat session,
                        final String tagUrl, final Tags$GetNativeTagResponse tagResponse,
                        final TagData options,
                        final SizeKey callback) {
        this.slot = slot;
        this.session = session;
        this.tagUrl = tagUrl;
        this.tagResponse = tagResponse;
        this.options = options;
        this.callback = callback;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final NativeTagKey that = (NativeTagKey) o;
        // slot and session are compared with equals directly and must be non-null on this key. The
        // other four fields may be null, and two nulls compare equal.
        return slot.equals(that.slot) &&
                session.equals(that.session) &&
                Objects.equals(tagUrl, that.tagUrl) &&
                Objects.equals(tagResponse, that.tagResponse) &&
                Objects.equals(options, that.options) &&
                Objects.equals(callback, that.callback);
    }

    @Override
    public final int hashCode() {
        // Combines the same six fields as equals, using multiply-by-31 chaining and 0 for null
        // optional fields, which keeps hashCode consistent with equals.
        int result = slot.hashCode();
        result = 31 * result + session.hashCode();
        result = 31 * result + Objects.hashCode(tagUrl);
        result = 31 * result + Objects.hashCode(tagResponse);
        result = 31 * result + Objects.hashCode(options);
        result = 31 * result + Objects.hashCode(callback);
        return result;
    }
}
