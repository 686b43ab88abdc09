/*
 * VAST exception for documents that cannot be parsed; its message gets a fixed prefix and its
 * error code is always 100.
 */
package com.zalnenor.android.min;

public final class InvalidVastFormatException extends VastException {
    public InvalidVastFormatException(String reason, Throwable e) {
        super("invalid vast format: " + reason, e);
    }

    @Override
    public final int getErrorCode() {
        return 100;
    }
}
