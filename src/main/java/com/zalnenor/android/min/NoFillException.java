package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.util.HashSet;

public final class NoFillException
  extends AdException
{
  public NoFillException(String paramString1, String paramString2, String paramString3, Tags$GetNativeTagResponse paramGetNativeTagResponse, HashSet paramHashSet)
  {
    // String.valueOf turns a null reason into "null" instead of throwing, e.g. "no fill: null".
    super("no fill: ".concat(String.valueOf(paramString3)), null, paramString1, paramString2, paramGetNativeTagResponse, paramHashSet, 303);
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
