/*
 * Base TrackingParam that stores two URLs given at construction and returns them unchanged;
 * subclasses give the pair its meaning.
 */
package com.zalnenor.android.min;

/** A pair of URLs. */
public abstract class UrlPair implements TrackingParam {
  public final String firstUrl;
  public final String secondUrl;

  public UrlPair(String firstUrl, String secondUrl) {
    this.firstUrl = firstUrl;
    this.secondUrl = secondUrl;
  }

  @Override
  public final String getSecondUrl() {
    return secondUrl;
  }

  @Override
  public final String getFirstUrl() {
    return firstUrl;
  }
}
