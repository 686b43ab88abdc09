/*
 * Exception for a VAST no-fill; its message is the given one prefixed with "no fill: ".
 */
package com.zalnenor.android.min;

public final class VastNoFillException extends VastException {
    public VastNoFillException(String message) {
        super("no fill: ".concat(message));
    }

    @Override
    public final int getErrorCode() {
        // Every no-fill case reports the fixed VAST error code 303.
        return 303;
    }
}
