/*
 * Ad exception for failures while requesting VAST, reported as a network error with error code 5;
 * the base class receives a fixed message and 301.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.util.HashSet;

public final class VastRequestException extends AdException {
    public VastRequestException( RequestTiming requestTiming,  String placementId,  String msg,  Tags$GetNativeTagResponse response,  HashSet medias) {
        super("error requesting VAST", requestTiming, placementId, msg, response, medias, 301);
    }

    @Override
    public final ErrorReason getErrorReason() {
        return ErrorReason.ErrorReasonNetwork;
    }

    @Override
    public final int getErrorCode() {
        return 5;
    }
}
