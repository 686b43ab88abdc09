/*
 * AdException for a missing network connection. The constructor passes 301 to the base while
 * getErrorCode reports 6, and no tag response or error set is attached.
 */
package com.zalnenor.android.min;

public final class NoConnectivityException
  extends AdException
{
  public NoConnectivityException(Throwable cause, String placementId, String requestId)
  {
    super("no connection to the internet", cause, placementId, requestId, null, null, 301);
  }
  
  public final ErrorReason getErrorReason()
  {
    return ErrorReason.ErrorReasonNoConnectivity;
  }
  
  public final int getErrorCode()
  {
    return 6;
  }
}
