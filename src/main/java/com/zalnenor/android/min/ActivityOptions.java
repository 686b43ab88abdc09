/*
 * Snapshots an activity's options annotation, which is null when its class carries none, and the
 * activity's hash code as its identifier.
 */
package com.zalnenor.android.min;

import android.app.Activity;

import com.zalnenor.android.FeedAdOptions;

/* Encapsulates options from annotations. */
public final class ActivityOptions {
  public final FeedAdOptions options;
  public final int activityId;

  public ActivityOptions(Activity activity) {
    options = activity.getClass().getAnnotation(FeedAdOptions.class);
    activityId = activity.hashCode();
  }
}
