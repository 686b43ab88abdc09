/*
 * Each instance gets a random UUID session ID; the field stays writable.
 */
package com.zalnenor.android.min;

import java.util.UUID;

public final class SessionIdHolder {
  public String sessionId = UUID.randomUUID().toString();
}
