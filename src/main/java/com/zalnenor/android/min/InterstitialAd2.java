/*
 * Interstitial variant of AdBase: it passes every construction argument, including an
 * interstitial-specific loader, straight to the base class and reports its type as
 * AdTypeInterstitial.
 */
package com.zalnenor.android.min;

import android.content.Context;

import com.zalnenor.android.FeedAdSdkOptions;
import com.zalnenor.android.RequestOptions;

/** Loads and shows an interstitial ad. */
public final class InterstitialAd2 extends AdBase {
  public InterstitialAd2(
          Context context,
          String adSlotId,
          CooldownChecker cooldownChecker,
          InterstitialAdLoader adLoader,
          AdFormat format,
          RequestOptions reqOptions,
          FeedAdSdkOptions sdkOptions) {
    super(context, adSlotId, cooldownChecker, adLoader, format, reqOptions, sdkOptions);
  }

  @Override
  public final AdType getAdType() {
    return AdType.AdTypeInterstitial;
  }
}
