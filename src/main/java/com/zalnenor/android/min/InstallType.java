/*
 * Distinguishes a first install from an update; InstallVersionTracker picks INSTALL when the
 * stored version is 0.
 */
package com.zalnenor.android.min;

public enum InstallType {
    INSTALL,
    UPDATE;

}
