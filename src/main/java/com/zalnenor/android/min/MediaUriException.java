/*
 * Signals a failure tied to a media URI, putting the URI into the message and reporting media
 * playback failure as its reason.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.util.Collection;

public final class MediaUriException extends AdException {

  public MediaUriException(
      Exception e,
      String url,
      String placementId,
      String requestId,
      Tags$GetNativeTagResponse response,
      Collection errorsUrls,
      int errorCode) {
    super(
        "error in media URI: " + url,
        e,
        placementId,
        requestId,
        response,
        errorsUrls,
        errorCode);
  }

  public MediaUriException(
      Exception e,
      String url,
      String placementId,
      String requestId,
      Tags$GetNativeTagResponse response,
      Collection errorsUrls) {
    // Without an explicit code, 401 is passed to the superclass.
    super(
        "error in media URI: " + url,
        e,
        placementId,
        requestId,
        response,
        errorsUrls,
        401);
  }

  @Override
  public final ErrorReason getErrorReason() {
    return ErrorReason.ErrorReasonMediaPlaybackFailed;
  }

  /**
   * Returns a fixed 4; the constructor's code only reaches the superclass constructor.
   */
  @Override
  public final int getErrorCode() {
    return 4;
  }
}
