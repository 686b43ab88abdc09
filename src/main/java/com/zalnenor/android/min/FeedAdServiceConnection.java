/*
 * Connects the FeedAdController to its service. On connect it stores the service, then replays
 * work queued while unbound, in this order: a pending start, the top activity's options, one
 * pending ad request, the visible-area reference and the queued custom events. A failed bind marks
 * the controller and reports any pending request as an error. Disconnect clears the service and
 * the pending start.
 */
package com.zalnenor.android.min;

import static com.zalnenor.android.min.Nulls.ifNonNull;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zalnenor.android.CustomEvent;
import com.zalnenor.android.FeedAdOptions;
import com.zalnenor.android.core.FeedAdService;

public final class FeedAdServiceConnection implements ServiceConnection {
    public final FeedAdController owner;

    public FeedAdServiceConnection(final FeedAdController owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder binder) {
        Logger2.log("FeedAdALC", "service connected to " + name);
        final FeedAdService service;
        // A binder that is not a FeedAdServiceBinder fails this cast and takes the failure path
        // below.
        try {
            service = ((FeedAdServiceBinder) binder).service;
            this.owner.service = service;
        } catch (final Exception e) {
            this.owner.connectionFailed = true;
            // getAndSet(null) removes the request, so it is reported once and not replayed on a
            // later connect.
            final StandaloneRequest pendingRequest = (StandaloneRequest) this.owner.pendingRequest.getAndSet(null);
            if (pendingRequest != null) {
                this.owner.errorListener.onError(pendingRequest.placementId, new ErrorResult(new SdkInternalError(
                        "could not bind FeedAd service", e, pendingRequest.placementId, "")));
            }
            return;
        }

        this.owner.connectionFailed = false;

        // The start comes before the started check below, so a pending start also lets the options
        // be applied on this connect.
        if (this.owner.startPending) {
            service.start();
        }

        // post activity details to service
        final FeedAdService connected = this.owner.service;
        if (connected != null && connected.started) {
            // Options come from the last entry of activityStack, and an empty stack applies null
            // options.
            final ActivityOptions top = this.owner.activityStack.isEmpty() ? null
                    : (ActivityOptions) this.owner.activityStack.get(this.owner.activityStack.size() - 1);
            final FeedAdOptions options = top == null ? null : top.options;
            connected.controller.applyOptions(options);
        }

        this.owner.startPending = false;

        if (this.owner.pendingRequest.get() != null) {
            // Only one request is held at a time; it is sent to the service now and cleared in the
            // same step.
            final StandaloneRequest pendingRequest = (StandaloneRequest) this.owner.pendingRequest.getAndSet(null);
            this.owner.service.requestAd(pendingRequest.placementId, pendingRequest.options);
        }

        ifNonNull((VisibleAreaSource ref) -> service.onVisibleAreaChanged(ref, ref.getVisibleAreaPercentage()),
                this.owner.pendingRef == null ? null : (VisibleAreaSource) this.owner.pendingRef.get());
        this.owner.pendingRef = null;

        final EventConsumer<CustomEvent> dispatch = service::sendCustomEvent;
        for (final Object event : ListStream.of(this.owner.pendingEvents).items) {
            dispatch.accept((CustomEvent) event);
        }
        // Clearing after dispatch stops the same events from being sent again on a later connect.
        this.owner.pendingEvents.clear();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        Logger2.log("FeedAdALC", "service disconnected from " + name);
        this.owner.service = null;
        this.owner.startPending = false;
    }
}
