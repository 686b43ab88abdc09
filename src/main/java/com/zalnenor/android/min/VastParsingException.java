/*
 * AdException for VAST parsing failures. The base receives the cause's own error code, while
 * getErrorCode always returns 8.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.util.HashSet;

public final class VastParsingException
  extends AdException
{
  public VastParsingException(VastException cause, String placementId, String requestId, Tags$GetNativeTagResponse response, HashSet errors)
  {
    // cause is dereferenced for its code, so it must be non-null.
    super("error parsing vast", cause, placementId, requestId, response, errors, cause.getErrorCode());
  }
  
  public final ErrorReason getErrorReason()
  {
    return ErrorReason.ErrorReasonVastParsingFailed;
  }
  
  public final int getErrorCode()
  {
    return 8;
  }
}
