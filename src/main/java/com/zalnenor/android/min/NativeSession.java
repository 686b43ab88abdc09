package com.zalnenor.android.min;

import com.zalnenor.proto.Models$NativeSession;

public final class NativeSession
{
  public final String id;
  public final String previousId;
  public final long expiresAt;
  public final String appId;
  
  public NativeSession(NativeSession paramNativeSession, Models$NativeSession paramNativeSession1)
  {
    this.id = paramNativeSession1.getId();
    // The previous session's id becomes previousId, chaining one session to the next.
    this.previousId = paramNativeSession.id;
    // The TTL is in seconds; e.g. a ttl of 300 expires five minutes from now.
    this.expiresAt = (System.currentTimeMillis() + paramNativeSession1.getTtl() * 1000);
    this.appId = paramNativeSession1.getAppId();
  }
  
  public NativeSession(long paramLong, String paramString1, String paramString2, String paramString3)
  {
    this.id = paramString1;
    this.previousId = paramString2;
    this.expiresAt = paramLong;
    this.appId = paramString3;
  }
}
