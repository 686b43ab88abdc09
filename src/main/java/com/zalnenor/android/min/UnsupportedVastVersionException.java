/*
 * Error for an unsupported VAST version, naming the version in its message and reporting code 102.
 */
package com.zalnenor.android.min;

public final class UnsupportedVastVersionException extends VastException {
    public UnsupportedVastVersionException(final String vastVersion) {
        super("unsupported VAST version: " + vastVersion);
    }

    @Override
    public final int getErrorCode() {
        return 102;
    }
}
