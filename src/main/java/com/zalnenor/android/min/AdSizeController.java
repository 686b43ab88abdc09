/*
 * Holds the size spec that the ad view lays itself out with, starting from a 1920 by 1080 default
 * and replacing it whenever an asset arrives.
 */
package com.zalnenor.android.min;

import android.content.res.Resources;

import java.util.Objects;

public final class AdSizeController {

    public final AdViewLayout adView;
    public final int[] sizeBuffer;
    public ViewSizeSpec displaySize;

    public AdSizeController(final AdViewLayout adView) {
        this.adView = adView;
        sizeBuffer = new int[2];
        // The default spec is 1920 by 1080, scalable and aspect-locked, paired with the current
        // screen size in pixels.
        displaySize = new ViewSizeSpec(
            1920,
            1080,
            true,
            true,
            Resources.getSystem().getDisplayMetrics().widthPixels,
            Resources.getSystem().getDisplayMetrics().heightPixels);
    }

    public final void updateLayout(final Marker asset) {
        Objects.toString(asset);
        // The asset must be an ImmutableAsset or this cast throws; its width and height go through
        // DisplayUnits.toPixels, and the screen size is read again on each call.
        final ImmutableAsset asset1 = (ImmutableAsset) asset;
        displaySize = new ViewSizeSpec(
            DisplayUnits.toPixels(asset1.width),
            DisplayUnits.toPixels(asset1.height),
            asset1.scalable,
            asset1.maintainAspectRatio,
            Resources.getSystem().getDisplayMetrics().widthPixels,
            Resources.getSystem().getDisplayMetrics().heightPixels
        );
        // Invalidating and then requesting layout makes the view both redraw and remeasure against
        // the new spec.
        adView.invalidate();
        adView.requestLayout();
    }

}
