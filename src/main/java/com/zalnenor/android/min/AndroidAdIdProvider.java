/*
 * Reads the advertising ID and the limit-ad-tracking flag from the device's secure settings
 * through the application context. Whenever a setting is missing, empty or throws, it falls back
 * to the inherited delegate.
 */
package com.zalnenor.android.min;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

public final class AndroidAdIdProvider extends DelegatingDeviceInfo {
  public final Context appContext;

  public AndroidAdIdProvider(NetworkTypeProvider networkType, Context context) {
    super(networkType);
    // Keeping the application context, rather than the one passed in, stops the provider from
    // retaining a shorter-lived context such as an activity.
    appContext = context.getApplicationContext();
  }

  @Override
  public String getAdvertisingId() {
    ContentResolver resolver = appContext.getContentResolver();
    try {
      final String aid = Settings.Secure.getString(resolver, "advertising_id");
      // A null or empty value falls through to the delegate, the same way a failed read does.
      if (!StringUtils.isNullOrEmpty(aid)) {
        return aid;
      }
    } catch (Throwable ignored) {
      // ignore
    }

    return delegate.getAdvertisingId();
  }

  @Override
  public boolean isLimitAdTrackingEnabled() {
    ContentResolver resolver = appContext.getContentResolver();

    int optOut;
    try {
      // getInt throws when the key is absent. Any nonzero value counts as tracking limited.
      optOut = Settings.Secure.getInt(resolver, "limit_ad_tracking");
      return optOut != 0;
    } catch (Throwable settingNotFound) {
      // Setting unavailable, fall back to the delegate.
    }

    return delegate.isLimitAdTrackingEnabled();
  }
}
