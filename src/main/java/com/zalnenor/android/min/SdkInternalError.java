/*
 * Ad exception for internal SDK failures; it passes 900 and two nulls to the base constructor, but
 * getErrorCode returns 1.
 */
package com.zalnenor.android.min;

/** Internal SDK error. */
public final class SdkInternalError extends AdException {
    public SdkInternalError(String placementId,
                     Throwable cause,
                     String sessionId,
                     String message) {
        super(placementId, cause, sessionId, message, null, null, 900);
    }

  @Override
  public final int getErrorCode() {
    return 1;
  }
}
