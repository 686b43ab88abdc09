package com.zalnenor.android.min;

public final class NoFillException2 extends VastException {
    public NoFillException2(String message) {
        super("no fill: ".concat(message));
    }

    @Override
    public final int getErrorCode() {
        // Every no-fill case reports the fixed VAST error code 303.
        return 303;
    }
}
