/*
 * Immutable session record holding an id, the id before it, an absolute expiry in epoch
 * milliseconds and an app id.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models$NativeSession;

public final class NativeSession
{
  public final String id;
  public final String previousId;
  public final long expiresAt;
  public final String appId;
  
  public NativeSession(NativeSession previous, Models$NativeSession session)
  {
    this.id = session.getId();
    // previous must be non-null, and its id becomes this session's previousId.
    this.previousId = previous.id;
    // The TTL times 1000 is added to the current clock, so a TTL of 60 expires 60 000 ms from now.
    this.expiresAt = (System.currentTimeMillis() + session.getTtl() * 1000);
    this.appId = session.getAppId();
  }
  
  public NativeSession(long expiresAt, String id, String previousId, String appId)
  {
    this.id = id;
    this.previousId = previousId;
    this.expiresAt = expiresAt;
    this.appId = appId;
  }
}
