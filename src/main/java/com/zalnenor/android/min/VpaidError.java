/*
 * VPAID failure whose message is prefixed with "VPAID error: ". getErrorCode always reports 3,
 * regardless of the 901 passed to the super constructor.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

public final class VpaidError extends AdException {

    public VpaidError(final String error, final String slot, final String sessionId, final Tags$GetNativeTagResponse tag) {
        super("VPAID error: " + error, null, slot, sessionId, tag, null, 901);
    }

    @Override
    public final int getErrorCode() {
        return 3;
    }
}
