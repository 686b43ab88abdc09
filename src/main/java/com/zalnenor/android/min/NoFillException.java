/*
 * AdException for an unfilled request that carries the tag response and error set.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.util.HashSet;

public final class NoFillException
  extends AdException
{
  public NoFillException(String placementId, String requestId, String reason, Tags$GetNativeTagResponse response, HashSet errors)
  {
    // String.valueOf turns a null reason into "no fill: null".
    super("no fill: ".concat(String.valueOf(reason)), null, placementId, requestId, response, errors, 303);
  }
  
  public final ErrorReason getErrorReason()
  {
    return ErrorReason.ErrorReasonNoFill;
  }
  
  public final int getErrorCode()
  {
    return 7;
  }
}
