/*
 * Computes a view's measured size from a native content size, a keep-aspect flag, a stretch flag
 * and maximum bounds, writing width and height into a caller-supplied array of at least two slots.
 */
package com.zalnenor.android.min;

import android.view.View;

public final class ViewSizeSpec {
  public final int aspectWidth;
  public final int aspectHeight;
  public final boolean keepAspectRatio;
  public final boolean stretchToFit;
  public final int maxWidth;
  public final int maxHeight;

  public ViewSizeSpec(
      int aspectWidth,
      int aspectHeight,
      boolean keepAspectRatio,
      boolean stretchToFit,
      int maxWidth,
      int maxHeight) {
    this.aspectWidth = aspectWidth;
    this.aspectHeight = aspectHeight;
    this.keepAspectRatio = keepAspectRatio;
    this.stretchToFit = stretchToFit;
    this.maxWidth = maxWidth;
    this.maxHeight = maxHeight;
  }

  /**
   * Caps each bound by the parent's spec size unless that spec is UNSPECIFIED, then chooses
   * between filling the bounds, keeping the native size, or scaling.
   */
  public final void measure(int measureSpecW, int measureSpecH, int[] output) {
    if (output.length < 2) {
      throw new IllegalArgumentException("the output array must have minimum length of two");
    }

    int availableWidth = this.maxWidth;
    if (View.MeasureSpec.getMode(measureSpecW) != View.MeasureSpec.UNSPECIFIED) {
      availableWidth = Math.min(View.MeasureSpec.getSize(measureSpecW), availableWidth);
    }

    int availableHeight = this.maxHeight;
    if (View.MeasureSpec.getMode(measureSpecH) != View.MeasureSpec.UNSPECIFIED) {
      availableHeight = Math.min(View.MeasureSpec.getSize(measureSpecH), availableHeight);
    }

    int nExact =
        (View.MeasureSpec.getMode(measureSpecW) == View.MeasureSpec.EXACTLY ? 1 : 0)
            + (View.MeasureSpec.getMode(measureSpecH) == View.MeasureSpec.EXACTLY ? 1 : 0);
    // Example: native 320x180 inside 1080x1920 with no EXACTLY spec counts as compatible on both
    // axes and keeps 320x180.
    int nCompatible =
        (aspectWidth <= availableWidth ? 1 : 0) + (aspectHeight <= availableHeight ? 1 : 0);

    if (nExact == 2 && keepAspectRatio && !stretchToFit) {
      // both dimensions are fixed by the parent
      output[0] = availableWidth;
      output[1] = availableHeight;
      return;
    }

    if (nCompatible == 2 && (!keepAspectRatio || nExact == 0)) {
      // native content fits as-is
      // (or the aspect ratio does not have to be kept)
      output[0] = aspectWidth;
      output[1] = aspectHeight;
      return;
    }

    // fallback: scale the native content to fit the more restrictive dimension
    float targetWidthForFullHeightRatio = (float) availableWidth / (float) aspectWidth;
    float targetWidthForFullWidthRatio = (float) availableHeight / (float) aspectHeight;

    // Example: native 1920x1080 in 960x1000 gives scale factors 0.5 and about 0.93, so width
    // limits the result: 960 wide and min(1000, 540) = 540 high.
    if (targetWidthForFullHeightRatio < targetWidthForFullWidthRatio) {
      // the width is the limiting dimension
      output[0] = availableWidth;
      output[1] = Math.min(availableHeight, Math.round((float) aspectHeight * targetWidthForFullHeightRatio));
    } else {
      // the height is the limiting dimension
      output[0] = Math.min(availableWidth, Math.round((float) aspectWidth * targetWidthForFullWidthRatio));
      output[1] = availableHeight;
    }
  }
}
