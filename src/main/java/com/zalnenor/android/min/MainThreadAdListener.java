/*
 * Forwards ad events to every registered FeedAdListener on the Android main thread, using a state
 * field to decide which events pass. A load moves Uninitialized to Loaded, and a completion moves
 * Loaded to Completed. An error from Uninitialized or Loaded ends in Completed, and an open is
 * passed on only while Loaded. Once Completed, no further event reaches the listeners.
 */
package com.zalnenor.android.min;

import android.os.Handler;
import android.os.Looper;

import com.zalnenor.android.FeedAdError;
import com.zalnenor.android.FeedAdListener;

import java.util.concurrent.CopyOnWriteArrayList;

public final class MainThreadAdListener implements FeedAdListener {
    /**
     * Copy-on-write, so listeners may be added or removed while a dispatch iterates over them.
     */
    public final CopyOnWriteArrayList<FeedAdListener> listeners = new CopyOnWriteArrayList<>();
    public LoadState state;

    public final void dispatch(EventConsumer consumer) {
        final Runnable runnable = () -> {
            for (FeedAdListener listener : this.listeners) {
                consumer.accept(listener);
            }
        };
        // Off the main thread the loop is posted, so it reads the listener list only when it runs.
        // The caller's state change then happens before the listeners hear the event.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            (new Handler(Looper.getMainLooper())).post(runnable);
        }
    }

    public MainThreadAdListener() {
        this.state = LoadState.Uninitialized;
    }

    @Override
    public final void onAdLoaded(final String placementId) {
        if (LoadState.Uninitialized == this.state) {
            this.dispatch((listener) -> {
                ((FeedAdListener) listener).onAdLoaded(placementId);
            });
            this.state = LoadState.Loaded;
        }

    }

    @Override
    public final void onPlacementComplete(final String placementId) {
        if (LoadState.Loaded == this.state) {
            this.dispatch((listener) -> {
                ((FeedAdListener) listener).onPlacementComplete(placementId);
            });
            this.state = LoadState.Completed;
        }

    }

    @Override
    public final void onError(final String placementId, final FeedAdError error) {
        // containsEnum is passed the current state and the two states from which an error is still
        // reported.
        if (EnumMatcher.containsEnum(this.state, new LoadState[]{LoadState.Uninitialized, LoadState.Loaded})) {
            this.dispatch((listener) -> {
                ((FeedAdListener) listener).onError(placementId, error);
            });
            this.state = LoadState.Completed;
        }

    }

    @Override
    public final void onOpened(final String placementId) {
        if (LoadState.Loaded == this.state) {
            this.dispatch((listener) -> {
                ((FeedAdListener) listener).onOpened(placementId);
            });
        }

    }
}
