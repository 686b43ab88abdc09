/*
 * Base for tag events that report a failure; it passes zero offscreen sizes up and adds the error
 * to the shared event fields.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

public abstract class FailedTagEvent extends TagEventBase {
    public final Throwable error;
    public final ErrorReason errorReporter;

    public FailedTagEvent(String event, String placementKey, Tags$GetNativeTagResponse fullResponse, AdTagSource playerState, Marker source, final Throwable error, ErrorReason errorReporter) {
        super(event, placementKey, fullResponse, playerState, source, 0, 0);
        this.error = error;
        this.errorReporter = errorReporter;
    }

    /**
     * The base fields are written first, then ErrorUtils adds details from the throwable and its
     * reason.
     */
    @Override
    public void addErrorReporter(NativeEventBuilder builder) {
        super.addErrorReporter(builder);
        ErrorUtils.reportError(builder, error, errorReporter);
    }
}
