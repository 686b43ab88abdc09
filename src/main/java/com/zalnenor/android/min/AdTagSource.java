package com.zalnenor.android.min;

/**
 * Supplies the app name, bundle id and tracking flag read when requests and events are built.
 */
public interface AdTagSource {
    boolean isTrackingEnabled();

    String getAppName();

    String getAppBundleId();
}
