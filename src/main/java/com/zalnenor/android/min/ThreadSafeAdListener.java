/*
 * Forwards interstitial load results to a delegate only while the shared AdGate reports enabled.
 * Each check and its delegate call happen inside the gate's monitor, so code that also
 * synchronizes on the gate cannot change it between the check and the call.
 */
package com.zalnenor.android.min;

import com.zalnenor.android.FeedAdError;
import com.zalnenor.android.InterstitialAdPresenter;
import com.zalnenor.android.InterstitialAdRequestListener;

public final class ThreadSafeAdListener implements InterstitialAdRequestListener {

  public final AdGate guard = AdGate.getInstance();
  public final InterstitialAdRequestListener delegate;

  public ThreadSafeAdListener(InterstitialAdRequestListener delegate) {
    this.delegate = delegate;
  }

  @Override
  public final void onAdLoaded(InterstitialAdPresenter adPresenter) {
    // Load results, like errors, are delivered only while the gate is enabled.
    synchronized (guard) {
      if ((Boolean) guard.enabled.getValue()) {
        delegate.onAdLoaded(adPresenter);
      }
    }
  }

  @Override
  public final void onError(FeedAdError error) {
    AdGate guard = this.guard;
    Runnable runnable = () -> delegate.onError(error);
    synchronized (guard) {
      if ((Boolean) guard.enabled.getValue()) {
        runnable.run();
      }
    }
  }
}
