package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.util.HashSet;

public final class VastParsingException
  extends AdException
{
  public VastParsingException(VastException paramVastException, String paramString1, String paramString2, Tags$GetNativeTagResponse paramGetNativeTagResponse, HashSet paramHashSet)
  {
    // The wrapped VastException supplies the detail code passed to the base class, while
    // getErrorCode below always returns 8.
    super("error parsing vast", paramVastException, paramString1, paramString2, paramGetNativeTagResponse, paramHashSet, paramVastException.getErrorCode());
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
