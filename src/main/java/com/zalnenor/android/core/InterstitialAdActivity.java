/*
 * Shows a full-screen interstitial ad for a request that a presenter has already registered, and
 * relays playback events to that presenter's listener. onCreate looks the presenter up in
 * InterstitialAdPresenterImpl.activePresenters by the intent's "requestId" extra, records this
 * activity weakly in InterstitialAdPresenterImpl.activities, and adds the standalone ad view built
 * by the presenter's factory. Error, completion and skip finish the activity before notifying the
 * listener, and an accepted back press cancels. onDestroy undoes the registration, tells
 * presenter.onDismiss whether the user cancelled, and restores the orientation saved when rotation
 * was locked.
 */
package com.zalnenor.android.core;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.zalnenor.android.FeedAdError;
import com.zalnenor.android.FeedAdOptions;
import com.zalnenor.android.InterstitialAdPlaybackListener;
import com.zalnenor.android.StandaloneAdPlaybackListener;
import com.zalnenor.android.min.InterstitialAdPresenterImpl;
import com.zalnenor.android.min.OrientationUtil;

import java.lang.ref.WeakReference;

@FeedAdOptions(preventPlayback = true)
public class InterstitialAdActivity extends AppCompatActivity implements StandaloneAdPlaybackListener {
    /**
     * True only after a back press was accepted; onCreate resets it and onDestroy passes it to
     * presenter.onDismiss.
     */
    public boolean canceled;
    /**
     * Copied from presenter.playbackListener in onCreate; it stays null when the activity finishes
     * early, so every forwarder checks it.
     */
    public InterstitialAdPlaybackListener listener;
    public InterstitialAdPresenterImpl presenter;
    /**
     * Value returned by OrientationUtil.lockRotation, reapplied in onDestroy.
     */
    public int requestedOrientation;
    public String requestId;

    @Override // com.zalnenor.android.StandaloneAdPlaybackListener
    public final void onOpened() {
        InterstitialAdPlaybackListener interstitialAdPlaybackListener = this.listener;
        if (interstitialAdPlaybackListener != null) {
            interstitialAdPlaybackListener.onOpened();
        }
    }

    @Override // com.zalnenor.android.StandaloneAdPlaybackListener
    public final void onError(FeedAdError feedAdError) {
        // finish() only schedules teardown, so the listener is still notified within this call and
        // onDestroy comes later.
        finish();
        InterstitialAdPlaybackListener interstitialAdPlaybackListener = this.listener;
        if (interstitialAdPlaybackListener != null) {
            interstitialAdPlaybackListener.onError(feedAdError);
        }
    }

    @Override // com.zalnenor.android.StandaloneAdPlaybackListener
    public final void onPlacementComplete() {
        finish();
        InterstitialAdPlaybackListener interstitialAdPlaybackListener = this.listener;
        if (interstitialAdPlaybackListener != null) {
            interstitialAdPlaybackListener.onPlacementComplete();
        }
    }

    @Override // com.zalnenor.android.StandaloneAdPlaybackListener
    public final void onSkipped() {
        finish();
        InterstitialAdPlaybackListener interstitialAdPlaybackListener = this.listener;
        if (interstitialAdPlaybackListener != null) {
            interstitialAdPlaybackListener.onSkipped();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.canceled = false;
        // Rotation is locked before the request ID checks, so onDestroy restores the orientation
        // even on the early-exit paths below.
        this.requestedOrientation = OrientationUtil.lockRotation(this);
        this.requestId = getIntent().getStringExtra("requestId");
        // The ID comes only from the starting intent; without it the activity closes at once, and
        // onDestroy then skips both the map removal and the dismiss callback.
        if (this.requestId == null) {
            Log.w("InterstitialAdActivity", "no request ID found. Do not start this activity manually.");
            finish();
            return;
        }
        this.presenter = (InterstitialAdPresenterImpl) InterstitialAdPresenterImpl.activePresenters.get(this.requestId);
        // A presenter missing from activePresenters also ends the activity, leaving listener null
        // and adding no ad view.
        if (this.presenter == null) {
            Log.w("InterstitialAdActivity", "no presenter found for request ID " + this.requestId + ". Do not start this activity manually.");
            finish();
            return;
        }
        this.listener = this.presenter.playbackListener;
        // The WeakReference lets the static map point at this activity without keeping it alive
        // after destruction; onDestroy removes the entry.
        InterstitialAdPresenterImpl.activities.put(this.requestId, new WeakReference<>(this));
        setContentView(com.zalnenor.android.R.layout.feedad_interstitial_dialog);
        ViewGroup viewGroup = (FrameLayout) findViewById(com.zalnenor.android.R.id.ad_container);
        View adView = this.presenter.factory.createStandaloneAdView(this, this);
        // Full width, content height and CENTER gravity keep the ad centred in ad_container when
        // it is shorter than the container.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        adView.setLayoutParams(layoutParams);
        viewGroup.addView(adView);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Both guards are needed because either field is still null when onCreate exited early.
        if (this.requestId != null) {
            InterstitialAdPresenterImpl.activities.remove(this.requestId);
        }
        if (this.presenter != null) {
            // true means the close came from an accepted back press; false means it followed an
            // error, completion or skip.
            this.presenter.onDismiss.accept(this.canceled);
        }
        // Any exception from restoring the orientation is swallowed, so it cannot break teardown.
        try {
            setRequestedOrientation(this.requestedOrientation);
        } catch (Exception e) {
        }
    }

    @Override
    public final void onBackPressed() {
        // With a presenter whose finishOnComplete is false, back presses are ignored entirely.
        // Otherwise the listener gets onCanceled before super.onBackPressed closes the activity. A
        // null presenter means creation failed, so back always closes in that case.
        if (this.presenter == null || this.presenter.finishOnComplete) {
            this.canceled = true;
            if (this.listener != null) {
                this.listener.onCanceled();
            }
            super.onBackPressed();
        }
    }
}
