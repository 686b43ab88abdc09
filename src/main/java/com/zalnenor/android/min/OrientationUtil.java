/*
 * Pins an interstitial activity to the rotation its display currently has, mapping each of the
 * four Surface rotations to the matching fixed portrait or landscape orientation. The previously
 * requested orientation is returned, letting the caller restore it later.
 */
package com.zalnenor.android.min;

import android.content.pm.ActivityInfo;
import android.view.Surface;

import com.zalnenor.android.core.InterstitialAdActivity;

public abstract class OrientationUtil {

  /* Locks the activity to its current rotation and returns the previously requested orientation. */
  public static int lockRotation(InterstitialAdActivity interstitialAdActivity) {
    // Read before any change, so the returned value is the request in force before the lock.
    int originalOrientation = interstitialAdActivity.getRequestedOrientation();

    final int rotation = interstitialAdActivity.getWindowManager().getDefaultDisplay().getRotation();

    // A failure from setRequestedOrientation is swallowed and leaves the orientation as it was; a
    // rotation value outside the four cases also changes nothing.
    switch (rotation) {
      case Surface.ROTATION_0:
        try {
          interstitialAdActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception exc) {
        }
        break;
      case Surface.ROTATION_90:
        try {
          interstitialAdActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } catch (Exception exc) {
        }
        break;
      case Surface.ROTATION_180:
        try {
          interstitialAdActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } catch (Exception exc) {
        }
        break;
      case Surface.ROTATION_270:
        try {
          interstitialAdActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } catch (Exception exc) {
        }
        break;
    }
    return originalOrientation;
  }
}
