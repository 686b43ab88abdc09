/*
 * Value object that pairs a reject reason with the media file it applies to and an optional detail
 * string. Equality and hashing use all three fields, and detail may be null.
 */
package com.zalnenor.android.min;

import java.util.Objects;

public final class ValidationFailure{
    public final AdRejectReason reason;
    public final MediaFile   source;
    public final String detail;

    public ValidationFailure(AdRejectReason reason, MediaFile source) {
        this.reason = reason;
        this.source = source;
        this.detail = null;
    }

    public ValidationFailure(AdRejectReason reason, MediaFile source, String detail) {
        this.reason = reason;
        this.source = source;
        this.detail = detail;
    }

    public final AdRejectReason getReason() {
        return reason;
    }

    /**
     * Returns only the reason's fixed message; the detail appears only in toString.
     */
    public final String getDescription() {
        return reason.message;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ValidationFailure other = (ValidationFailure) o;
        // source is compared with equals here and hashed in hashCode without a null check, so it
        // must be non-null.
        if (reason != other.reason || !source.equals(other.source)) {
            return false;
        }
        return Objects.equals(detail, other.detail);
    }

    @Override
    public final int hashCode() {
        int result = this.reason.hashCode();
        int i = 31 * result;
        int i2 = 0;
        // Computes ((reason hash × 31) + source hash) × 31 + detail hash, with a null detail
        // counting as 0.
        int hashCode = (i + this.source.hashCode()) * 31;
        String str = this.detail;
        if (str != null) {
            i2 = str.hashCode();
        }
        return hashCode + i2;
    }

    @Override
    public final String toString() {
        if (this.detail == null) {
            return this.reason.message;
        }
        // Example: BITRATE with detail "4000" gives "bitrate too high (4000)".
        return this.reason.message + " (" + this.detail + ")";
    }
}
