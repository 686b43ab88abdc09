/*
 * A VAST exception whose getErrorCode always reports 302, held in its own field.
 */
package com.zalnenor.android.min;

public final class RedirectException extends VastException {
    public final int statusCode = 302;

    public RedirectException(String message) {
        super(message);
    }

    @Override
    public final int getErrorCode() {
        return this.statusCode;
    }
}
