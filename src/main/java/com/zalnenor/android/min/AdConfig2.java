package com.zalnenor.android.min;

import java.util.Objects;

/**
 * adId is returned as the app bundle id, slotId as the app name, and skippable as the tracking
 * flag.
 */
public final class AdConfig2 implements AdTagSource {
    public final String adId;
    public final String slotId;
    public final boolean skippable;

    public AdConfig2(String adId, String slotId, boolean skippable) {
        this.adId = adId;
        this.slotId = slotId;
        this.skippable = skippable;
    }

    @Override
    public final String getAppBundleId() {
        return this.adId;
    }

    @Override
    public final boolean isTrackingEnabled() {
        return this.skippable;
    }

    @Override
    public final String getAppName() {
        return this.slotId;
    }

    /**
     * Equality ignores skippable, so configs that differ only in that flag are equal. hashCode
     * agrees.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || AdConfig2.class != obj.getClass()) {
            return false;
        }
        AdConfig2 adConfig2 = (AdConfig2) obj;
        if (Objects.equals(this.adId, adConfig2.adId) && Objects.equals(this.slotId, adConfig2.slotId)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Computed as 31 * hash(adId) + hash(slotId), with null counting as 0.
        return Objects.hashCode(this.slotId) + (Objects.hashCode(this.adId) * 31);
    }

    /**
     * Non-null values from the other source win, and the flags are ORed. A null source returns
     * this instance unchanged.
     */
    public final AdConfig2 merge(AdTagSource adTagSource) {
        if (adTagSource == null) {
            return this;
        }
        return new AdConfig2(
                adTagSource.getAppBundleId() == null ? adId : adTagSource.getAppBundleId(),
                adTagSource.getAppName() == null ? slotId : adTagSource.getAppName(),
                skippable || adTagSource.isTrackingEnabled());
    }
}
