/*
 * Keeps the current session's id, app id and expiry in atomics and persists only previousId in
 * SharedPreferences. accept and save store a NativeSession, and getValue rebuilds one from both
 * places.
 */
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
  
  public SessionStore(SharedPreferences prefs)
  {
    this.prefs = prefs;
    long now = System.currentTimeMillis();
    this.id = new AtomicReference("");
    this.appId = new AtomicReference("");
    // Before any save, id and app id are empty strings and the expiry equals the construction
    // time.
    this.timestamp = new AtomicLong(now);
  }
  
  public final void accept(Object value)
  {
    // The value must be a NativeSession, or the cast throws.
    save((NativeSession)value);
  }
  
  public final NativeSession getValue()
  {
    System.currentTimeMillis();
    String id = (String)this.id.get();
    String previousId = this.prefs.getString("previousId", "");
    long expiresAt = this.timestamp.get();
    String appId = (String)this.appId.get();
    return new NativeSession(expiresAt, id, previousId, appId);
  }
  
  public final void clear()
  {
    // Removes every key in these preferences; the in-memory id, app id and expiry keep their
    // values.
    this.prefs.edit().clear().apply();
  }
  
  public final void save(NativeSession session)
  {
    // apply updates the in-memory preferences at once and writes them to disk in the background.
    this.prefs.edit().putString("previousId", session.previousId).apply();
    this.id.set(session.id);
    this.appId.set(session.appId);
    this.timestamp.set(session.expiresAt);
  }
}
