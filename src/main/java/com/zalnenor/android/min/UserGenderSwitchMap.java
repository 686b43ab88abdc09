/*
 * Table that maps user gender enum ordinals to the case numbers 1, 2 and 3 for Male, Female and
 * Unknown, so code can switch on that enum by int. Slots for constants not named stay 0, and a
 * NoSuchFieldError leaves its slot unset instead of failing class initialization.
 */
package com.zalnenor.android.min;

import com.zalnenor.android.FeedAdConfig;

public abstract class UserGenderSwitchMap {
  public static final int[] $SwitchMap$com$feedad$android$FeedAdConfig$UserGender =
      new int[FeedAdConfig.UserGender.values().length];

  static {
    try {
      $SwitchMap$com$feedad$android$FeedAdConfig$UserGender[FeedAdConfig.UserGender.Male.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      $SwitchMap$com$feedad$android$FeedAdConfig$UserGender[FeedAdConfig.UserGender.Female.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      $SwitchMap$com$feedad$android$FeedAdConfig$UserGender[FeedAdConfig.UserGender.Unknown.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) {
    }
  }
}
