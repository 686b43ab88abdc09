/*
 * Lazily created process-wide profile with an atomic user id (null), age (0) and gender (unknown).
 * getInstance is synchronized, so concurrent first calls share one instance.
 */
package com.zalnenor.android.min;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class UserProfile
{
  public static UserProfile instance;
  public final AtomicReference userId = new AtomicReference(null);
  public final AtomicInteger age = new AtomicInteger(0);
  public final AtomicReference gender = new AtomicReference(UserGender.UserGenderUnknown);
  
  public static synchronized UserProfile getInstance()
  {
    if (instance == null) {
      instance = new UserProfile();
    }
    return instance;
  }
}
