/*
 * Reports the device's connection type as an integer code, read from Android's connectivity and
 * telephony services and cached so repeated queries within the cache's age limit reuse one result.
 * It wraps another DeviceInfo and overrides only the network-type query. The codes are 0 for
 * unknown, missing permission or no connection, 1 for a connected non-mobile network, and 2, 4 or
 * 8 for 2G, 3G or LTE mobile links.
 */
package com.zalnenor.android.min;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

public final class NetworkTypeProvider extends DelegatingDeviceInfo {
  /**
   * The application context is kept instead of the passed one, so a caller's activity is not
   * retained by this provider.
   */
  public final Context appContext;
  public final ScheduledItem networkCache;

  public NetworkTypeProvider(DeviceInfo deviceInfo, Context context) {
    super(deviceInfo);
    appContext = context.getApplicationContext();
    // Caches detectNetworkType results; getNetworkType2 reads and writes its supplier, value,
    // updatedAt and maxAge fields directly while holding its monitor.
    networkCache = new ScheduledItem(this::detectNetworkType, 1000);
  }

  /**
   * Recomputes under the cache's monitor, so concurrent callers run the detector at most once per
   * expiry. Example: with maxAge 1000, updatedAt 5000 and now 6001 the value is recomputed; at now
   * 6000 the stored value is returned.
   */
  @Override
  public final int getNetworkType2() {
    ScheduledItem cache = this.networkCache;
    Object value;
    synchronized (cache) {
      long now = System.currentTimeMillis();
      long updatedAt = cache.updatedAt;
      // recompute when the cached value has expired or was never computed
      if (cache.maxAge + updatedAt < now || updatedAt == 0L) {
        cache.value = cache.supplier.get();
        cache.updatedAt = now;
      }
      value = cache.value;
    }
    // Unboxing relies on the supplier returning an Integer, which detectNetworkType does on every
    // path.
    return (Integer) value;
  }

  /**
   * The permission lint is suppressed because the connectivity call runs only after
   * ACCESS_NETWORK_STATE is confirmed granted.
   */
  @SuppressWarnings("MissingPermission")
  public final int detectNetworkType() {
    if (PackageManager.PERMISSION_GRANTED
        == ContextCompat.checkSelfPermission(
            appContext, Manifest.permission.ACCESS_NETWORK_STATE)) {
      ConnectivityManager connectivityManager =
          (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
      // getActiveNetworkInfo can return null when no network is active; that case falls through to
      // 0.
      NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
      if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
        if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
          // Without READ_PHONE_STATE the mobile generation cannot be read, so a mobile link
          // reports 0 rather than 1.
          if (PackageManager.PERMISSION_GRANTED
              == ContextCompat.checkSelfPermission(
                  appContext, Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager telephonyManager =
                (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            // Maps the radio technology to 2, 4 or 8 by generation; any type not listed yields 0.
            switch (telephonyManager.getNetworkType()) {
              case TelephonyManager.NETWORK_TYPE_GPRS:
              case TelephonyManager.NETWORK_TYPE_EDGE:
              case TelephonyManager.NETWORK_TYPE_IDEN:
              case TelephonyManager.NETWORK_TYPE_CDMA:
              case TelephonyManager.NETWORK_TYPE_1xRTT:
              case TelephonyManager.NETWORK_TYPE_GSM:
                // 2G
                return 2;
              case TelephonyManager.NETWORK_TYPE_UMTS:
              case TelephonyManager.NETWORK_TYPE_HSDPA:
              case TelephonyManager.NETWORK_TYPE_HSPA:
              case TelephonyManager.NETWORK_TYPE_HSPAP:
              case TelephonyManager.NETWORK_TYPE_EVDO_0:
              case TelephonyManager.NETWORK_TYPE_EVDO_A:
              case TelephonyManager.NETWORK_TYPE_EVDO_B:
              case TelephonyManager.NETWORK_TYPE_HSUPA:
              case TelephonyManager.NETWORK_TYPE_EHRPD:
              case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                // 3G
                return 4;
              case TelephonyManager.NETWORK_TYPE_LTE:
                // 4G
                return 8;
              default:
                return 0;
            }
          } else {
            return 0;
          }
        }
        // connected, but not over a mobile network
        return 1;
      }
    }
    // Reached when network-state permission is missing or no network is connected or connecting.
    return 0;
  }
}
