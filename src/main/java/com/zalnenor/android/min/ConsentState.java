/*
 * Holds one immutable set of consent values and serves them through the AdTagSource getters. merge
 * builds a new instance from this one and another source, so callers can layer several sources
 * while leaving each one unchanged.
 */
package com.zalnenor.android.min;

import java.util.Objects;

/**
 * gppConsent is returned as the GPP string, tcfConsent as the TCF string, and gdprConsent as the
 * GDPR flag.
 */
public final class ConsentState implements AdTagSource {
    /**
     * Any of the strings may be null; the constructor stores them without checks.
     */
    public final String gppConsent;
    public final String tcfConsent;
    public final boolean gdprConsent;

    public ConsentState(String gppConsent, String tcfConsent, boolean gdprConsent) {
        this.gppConsent = gppConsent;
        this.tcfConsent = tcfConsent;
        this.gdprConsent = gdprConsent;
    }

    @Override
    public final String getGppConsent() {
        return this.gppConsent;
    }

    @Override
    public final boolean hasGdprConsent() {
        return this.gdprConsent;
    }

    @Override
    public final String getTcfConsent() {
        return this.tcfConsent;
    }

    /**
     * Equality ignores gdprConsent, so configs that differ only in that flag are equal. hashCode
     * agrees.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The class is compared exactly, so an object of any other class is never equal to this
        // one.
        if (obj == null || ConsentState.class != obj.getClass()) {
            return false;
        }
        ConsentState consentState = (ConsentState) obj;
        // Objects.equals counts two nulls as equal, so two instances with both strings null are
        // equal.
        if (Objects.equals(this.gppConsent, consentState.gppConsent) && Objects.equals(this.tcfConsent, consentState.tcfConsent)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Computed as 31 * hash(gppConsent) + hash(tcfConsent), with null counting as 0.
        return Objects.hashCode(this.tcfConsent) + (Objects.hashCode(this.gppConsent) * 31);
    }

    /**
     * Non-null values from the other source win, and the flags are ORed. A null source returns
     * this instance unchanged.
     */
    public final ConsentState merge(AdTagSource adTagSource) {
        if (adTagSource == null) {
            return this;
        }
        // For example (gpp A, tcf B, false) merged with a source giving (null, C, true) yields (A,
        // C, true); an empty string still replaces, since only null falls back.
        return new ConsentState(
                adTagSource.getGppConsent() == null ? gppConsent : adTagSource.getGppConsent(),
                adTagSource.getTcfConsent() == null ? tcfConsent : adTagSource.getTcfConsent(),
                gdprConsent || adTagSource.hasGdprConsent());
    }
}
