package com.zalnenor.android.min;

/**
 * Supplies the TCF and GPP consent strings and the GDPR flag read when requests and events are built.
 */
public interface AdTagSource {
    boolean hasGdprConsent();

    String getTcfConsent();

    String getGppConsent();
}
