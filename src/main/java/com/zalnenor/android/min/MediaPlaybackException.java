/*
 * AdException for media playback failures; the message records both codes, and the extra code
 * selects the code passed to the base class.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.util.Collection;

public final class MediaPlaybackException extends AdException {
    public MediaPlaybackException(int what, int extra, String placementId, String requestId, Tags$GetNativeTagResponse response, Collection errors) {
        // -1010 and -1007 map to 405, -1004 to 401, -110 to 402, and anything else to 400. For
        // example, extra -1004 passes 401, while getErrorCode still returns 3.
        super("exception during media playback: " + what + ", " + extra, null, placementId, requestId, response, errors, (extra == -1010 || extra == -1007) ? 405 : extra == -1004 ? 401 : extra != -110 ? 400 : 402);
    }

    @Override
    public final ErrorReason getErrorReason() {
        return ErrorReason.ErrorReasonMediaPlaybackFailed;
    }

    @Override
    public final int getErrorCode() {
        return 3;
    }
}
