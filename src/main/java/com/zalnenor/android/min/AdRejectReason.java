/*
 * Lists the reasons a media file can be rejected. Each carries a fixed human-readable message, and
 * toString returns that message in place of the constant name.
 */
package com.zalnenor.android.min;

public enum AdRejectReason {
    BLOCKED("blocked by tag config"),
    BITRATE("bitrate too high"),
    URI_SYNTAX("invalid asset url"),
    INVALID_SIZE("width and height must be greater than 0"),
    NOT_SUPPORTED("unsupported media type"),
    VPAID_NOT_ALLOWED("VPAID is not enabled"),
    VPAID_INVALID("unsupported VPAID Framework");

    public final String message;


    AdRejectReason(String msg) {
        this.message = msg;
    }

    @Override
    public final String toString() {
        return this.message;
    }
}
