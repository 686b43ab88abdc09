package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.util.Collection;

public final class MediaPlaybackException extends AdException {
    public MediaPlaybackException(int i, int i2, String str, String str2, Tags$GetNativeTagResponse response, Collection collection) {
        // Maps the second code to the reported code: -1010 or -1007 give 405, -1004 gives 401,
        // -110 gives 402, and anything else gives 400.
        super("exception during media playback: " + i + ", " + i2, null, str, str2, response, collection, (i2 == -1010 || i2 == -1007) ? 405 : i2 == -1004 ? 401 : i2 != -110 ? 400 : 402);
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
