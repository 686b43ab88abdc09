/*
 * Key that identifies a VAST event by type, id and an optional variant. Equality and hashing use
 * all three; variant may be null, but id must be non-null.
 */
package com.zalnenor.android.min;

public final class VastEventKey {
    public final String id;
    public final String variant;
    public final AdMedia type;

    public VastEventKey(AdMedia et, String id, String variant) {
        this.type = et;
        this.id = id;
        this.variant = variant;
    }

    public final String getId() {
        return this.id;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        VastEventKey other = (VastEventKey) o;
        if (type != other.type || !id.equals(other.id)) {
            return false;
        }
        return variant != null ? variant.equals(other.variant) : other.variant == null;
    }

    @Override
    public final int hashCode() {
        // Computes (type hash × 31 + id hash) × 31 + variant hash, with a null variant counting as
        // 0. An enum hash is identity-based, so this value differs between processes and must not
        // be stored.
        int result = type.hashCode();
        result = (31 * result) + this.id.hashCode();
        int i = 31 * result;
        String str = this.variant;
        int i2 = 0;
        if (str != null) {
            i2 = str.hashCode();
        }
        return i + i2;
    }
}
