/*
 * Reads IAB TCF consent from the default shared preferences: the gdprApplies integer and the
 * stored TC string, merging a state with the string into the flag-only state when the string is
 * present.
 */
package com.zalnenor.android.min;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

public final class TcfConsentStore extends PreferenceStore {
  public final Context prefsContext;

  public TcfConsentStore(@NonNull Context context) {
    super(context, "IABTCF_TCString");
    this.prefsContext = context;
  }

  @NonNull
  public final AdTagSource readConsent() {
    // Only a stored value of exactly 1 counts as applying; a missing key or any other value means
    // not applying.
    ConsentState gdprConfig = new ConsentState(null,
        null,
        PreferenceManager.getDefaultSharedPreferences(prefsContext)
            .getInt("IABTCF_gdprApplies", 0) == 1);
    String keyValue = PreferenceManager.getDefaultSharedPreferences(this.context)
        .getString(this.preferenceKey, null);

    return gdprConfig.merge(keyValue != null
            ? new ConsentState(null, keyValue, false)
            : null);
  }
}
