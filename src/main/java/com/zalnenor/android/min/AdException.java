/*
 * Defines the base exception for ad failures. It keeps the placement id, request id, tag response,
 * error collection and error code given at construction. Its message is built from its own text,
 * the cause's message and the placement id. Subclasses must supply getErrorCode and may override
 * getErrorReason, which otherwise reports unknown.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.util.Collection;

public abstract class AdException extends Exception {
    public final String placementId;
    public final String requestId;
    public final Tags$GetNativeTagResponse response;
    public final Collection errors;
    public final int errorCode;

    public AdException(String message, Throwable cause, String placementId, String requestId, Tags$GetNativeTagResponse response, Collection errors, int errorCode) {
        super(message, cause);
        this.placementId = placementId;
        this.requestId = requestId;
        this.response = response;
        this.errors = errors;
        this.errorCode = errorCode;
    }

    public ErrorReason getErrorReason() {
        return ErrorReason.ErrorReasonUnknown;
    }

    @Override
    public final String getMessage() {
        // Example: message "load failed", cause message "timeout" and placement "p1" give "load
        // failed:\ntimeout\nplacementId: p1". A null message appears as the text null.
        StringBuilder builder = (new StringBuilder()).append(super.getMessage());
        if (this.getCause() != null) {
            builder.append(":\n").append(this.getCause().getMessage());
        }

        if (placementId != null) {
            builder.append("\nplacementId: ").append(placementId);
        }

        return builder.toString();
    }

    public abstract int getErrorCode();
}
