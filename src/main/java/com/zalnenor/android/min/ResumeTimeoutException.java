/*
 * AdException with message "resume timeout reached", a fresh RuntimeException as cause and code
 * 304 passed to the base class. getErrorCode returns 3, and the error reason is left to the base
 * class.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.util.Collection;

public final class ResumeTimeoutException extends AdException {
    public ResumeTimeoutException(String placementId, String requestId, Tags$GetNativeTagResponse response, Collection errors) {
        super("resume timeout reached", new RuntimeException(), placementId, requestId, response, errors, 304);
    }

    @Override
    public final int getErrorCode() {
        return 3;
    }
}
