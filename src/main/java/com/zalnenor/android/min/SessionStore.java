package com.zalnenor.android.min;

import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public final class SessionStore
  implements EventConsumer, MacroSource
{
  public final SharedPreferences prefs;
  public final AtomicReference id;
  public final AtomicReference appId;
  public final AtomicLong timestamp;
  
  /**
   * Id and appId start empty and the timestamp starts at now, so before any save getValue returns
   * an expiry of construction time.
   */
  public SessionStore(SharedPreferences paramSharedPreferences)
  {
    this.prefs = paramSharedPreferences;
    long l = System.currentTimeMillis();
    this.id = new AtomicReference("");
    this.appId = new AtomicReference("");
    this.timestamp = new AtomicLong(l);
  }
  
  public final void accept(Object paramObject)
  {
    save((NativeSession)paramObject);
  }
  
  /**
   * Only previousId is read from preferences; id, appId and expiry live in memory and are lost
   * when the store is recreated.
   */
  public final NativeSession getValue()
  {
    System.currentTimeMillis();
    String str1 = (String)this.id.get();
    String str2 = this.prefs.getString("previousId", "");
    long l2 = this.timestamp.get();
    String str3 = (String)this.appId.get();
    return new NativeSession(l2, str1, str2, str3);
  }
  
  /**
   * Clears every key in these preferences, not just previousId.
   */
  public final void clear2()
  {
    this.prefs.edit().clear().apply();
  }
  
  public final void save(NativeSession paramNativeSession)
  {
    this.prefs.edit().putString("previousId", paramNativeSession.previousId).apply();
    this.id.set(paramNativeSession.id);
    this.appId.set(paramNativeSession.appId);
    this.timestamp.set(paramNativeSession.expiresAt);
  }
}
