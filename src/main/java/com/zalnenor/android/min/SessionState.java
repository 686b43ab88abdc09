/*
 * Mutable holder for a current ConsentLoader, null at first, and a set of seen entries.
 */
package com.zalnenor.android.min;

import java.util.HashSet;

public final class SessionState
{
  public ConsentLoader current = null;
  public final HashSet seen = new HashSet();
}
