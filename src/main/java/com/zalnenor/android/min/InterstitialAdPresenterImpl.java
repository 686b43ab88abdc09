/*
 * Shows a loaded interstitial ad by starting the interstitial activity with a random request ID in
 * the intent. Two static maps keyed by that ID link the activity to its presenter: show registers
 * the presenter, and the activity map holds weak references to activity instances. dismissActivity
 * finishes the referenced activity if it is still alive and removes both entries. A presenter
 * shows at most once.
 */
package com.zalnenor.android.min;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalnenor.android.InterstitialAdPlaybackListener;
import com.zalnenor.android.InterstitialAdPresenter;
import com.zalnenor.android.StandaloneAdViewFactory;
import com.zalnenor.android.core.InterstitialAdActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.UUID;

public final class InterstitialAdPresenterImpl implements InterstitialAdPresenter {
    public static final HashMap<String, InterstitialAdPresenterImpl> activePresenters = new HashMap<>();
    public static final HashMap<String, WeakReference<InterstitialAdActivity>> activities = new HashMap<>();
    public final StandaloneAdViewFactory factory;
    public final EventConsumer<Boolean> onDismiss;
    public final String requestId;
    public boolean shown;
    public boolean finishOnComplete;
    public InterstitialAdPlaybackListener playbackListener;

    public InterstitialAdPresenterImpl(StandaloneAdViewFactory factory, EventConsumer<Boolean> consumer) {
        this.factory = factory;
        onDismiss = consumer;
        // A random UUID gives each presenter its own key, so several can be registered at the same
        // time.
        requestId = UUID.randomUUID().toString();
        shown = false;
        finishOnComplete = false;
    }

    public final void dismissActivity() {
        final WeakReference<InterstitialAdActivity> finishActivityReference = activities.get(requestId);
        Utils.ifNonNull(InterstitialAdActivity::finish, finishActivityReference != null ? finishActivityReference.get() : null);
        activities.remove(requestId);

        activePresenters.remove(requestId);
    }

    @Override
    public final void show(Context context, InterstitialAdPlaybackListener listener, boolean finishOnComplete) {
        // A second call returns without effect and keeps the first listener and flag.
        if (shown) {
            return;
        }

        playbackListener = listener;
        shown = true;
        this.finishOnComplete = finishOnComplete;
        activePresenters.put(requestId, this);
        Intent intent = new Intent(context, InterstitialAdActivity.class);

        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context,
        // so the flag is added and a warning is logged.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Logger2.warn("AdSdk", "Launching an interstitial ad from outside of an activity. It is recommended that you use an Activity Context.");
        }

        intent.putExtra("requestId", requestId);
        context.startActivity(intent);
    }
}
