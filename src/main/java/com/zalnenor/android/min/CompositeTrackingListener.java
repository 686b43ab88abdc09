/*
 * Sends each tracking callback to a list of AdView listeners in order. It catches any Throwable
 * from one listener, so the listeners after it still get the call.
 */
package com.zalnenor.android.min;

import android.view.View;

import java.util.ArrayList;

public final class CompositeTrackingListener implements AdView {
    /**
     * The list is stored as passed, not copied, so changes the caller makes are seen on the next
     * callback.
     */
    public final ArrayList<AdView> listeners;

    public CompositeTrackingListener(ArrayList<AdView> listeners) {
        this.listeners = listeners;
    }

    @Override
    public final void onViewAttached(final View view) {
        for (AdView listener : listeners) {
            try {
                listener.onViewAttached(view);
            } catch (Throwable e) {
                listener.getClass();
                e.toString();
            }
        }
    }

    @Override
    public final void onAdReady(final AdSessionContext context) {
        for (AdView listener : listeners) {
            try {
                listener.onAdReady(context);
            } catch (Throwable e) {
                listener.getClass();
                e.toString();
            }
        }
    }

    @Override
    public final void onDismiss() {
        for (AdView listener : listeners) {
            try {
                listener.onDismiss();
            } catch (Throwable e) {
                listener.getClass();
                e.toString();
            }
        }
    }
}
