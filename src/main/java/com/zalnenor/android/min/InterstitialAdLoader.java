/*
 * Loads an interstitial ad for a placement and hands the caller a presenter once loading succeeds.
 * The caller's listener is wrapped in a ThreadSafeAdListener, and the work is delegated to an
 * InterstitialAd2 that calls back into this object. Cancelling sets a flag so a late load result
 * is dropped, and closing or an error dismisses the presenter's activity when a presenter exists.
 */
package com.zalnenor.android.min;

import android.content.Context;

import com.zalnenor.android.FeedAdError;
import com.zalnenor.android.FeedAdSdkOptions;
import com.zalnenor.android.InterstitialAd;
import com.zalnenor.android.InterstitialAdRequestListener;
import com.zalnenor.android.RequestOptions;
import com.zalnenor.android.StandaloneAdRequestListener;
import com.zalnenor.android.StandaloneAdViewFactory;

public final class InterstitialAdLoader implements InterstitialAd, StandaloneAdRequestListener {
    public final ThreadSafeAdListener adLoadListener;
    public final InterstitialAd2 loader;
    public boolean cancelled;
    public InterstitialAdPresenterImpl presenter;

    public InterstitialAdLoader(Context context, String placementId, CooldownChecker cooldownChecker, InterstitialAdRequestListener listener, RequestOptions options, FeedAdSdkOptions sdkOptions, AdTagSource interstitialAdTagSource) {
        adLoadListener = new ThreadSafeAdListener(listener);
        loader = new InterstitialAd2(context.getApplicationContext(), placementId, cooldownChecker, this, interstitialAdTagSource, options, sdkOptions);
        cancelled = false;
        presenter = null;
    }

    public final void closeAd(boolean finish) {
        if (finish) {
            cancel();
        }
        // The presenter is null until a load succeeds, so closing before then can only cancel.
        Utils.ifNonNull(InterstitialAdPresenterImpl::dismissActivity, presenter);
    }

    @Override
    public final void cancel() {
        cancelled = true;
        loader.cancelRequest();
    }

    @Override
    public final void onAdLoaded(StandaloneAdViewFactory factory) {
        if (cancelled) {
            return;
        }

        // closeAd becomes the presenter's dismiss callback, so the presenter can close this loader
        // with or without cancelling.
        presenter = new InterstitialAdPresenterImpl(factory, this::closeAd);
        adLoadListener.onAdLoaded(presenter);
    }

    @Override
    public final void onError(FeedAdError error) {
        adLoadListener.onError(error);
        if (presenter != null) {
            presenter.dismissActivity();
        }
    }
}
