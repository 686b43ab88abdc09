/*
 * Activates the OMID SDK and fetches its script, fanning the outcome out to every caller that
 * asked while a load was running. Callers queue in pendingCallbacks, and only a call made while
 * not loading starts work. completeInit empties the queue and clears the loading flag. A
 * successful script load is kept in the OmidLoader and reused by later calls for the same URI.
 */
package com.zalnenor.android.min;

import android.content.Context;

import com.iab.omid.library.feedad.Omid;
import com.iab.omid.library.feedad.adsession.Partner;

import java.net.URI;
import java.util.ArrayDeque;
import java.util.Objects;

public final class OmidActivator {

    public static OmidActivator instance;

    public final ArrayDeque<EventConsumer<Result<OmidPartnerHolder>>> pendingCallbacks = new ArrayDeque<>();
    public final OmidLoader loader = new OmidLoader();
    /**
     * Set while an activation is in flight, so later calls only enqueue their callback.
     */
    public boolean loading;

    public final void activate(final Context context, final URI uri, final EventConsumer<Result<OmidPartnerHolder>> callback) {
        pendingCallbacks.add(callback);

        if (loading) {
            return;
        }

        loading = true;

        final EventConsumer<Result<OmidPartnerHolder>> onResult = this::completeInit;

        // reuse the already loaded SDK script for the same URI; a failed load is tried again
        if (loader.result != null && loader.result.value != null && uri.hashCode() == loader.uriHash) {
            // A cached result still goes through completeInit, which resets loading and drains the
            // queue.
            onResult.accept(loader.result);
            return;
        }

        final Partner partner;
        try {
            Omid.activate(context.getApplicationContext());
            partner = Partner.createPartner("Feedad", "1.7.1");
        } catch (final IllegalArgumentException | IllegalStateException e) {
            onResult.accept(new Result(e));
            return;
        }
        loader.load(partner, uri, onResult);
    }

    public final void completeInit(final Result result) {
        Objects.toString(result);
        loading = false;
        // Each waiting callback gets its own Result, chosen in this order: the error, then an
        // exception for a null value, otherwise the partner holder.
        if (result.error != null) {
            while (!pendingCallbacks.isEmpty()) {
                pendingCallbacks.pop().accept(new Result(result.error));
            }
        } else if (result.value == null) {
            final IllegalStateException nullEx = new IllegalStateException("OMID Sdk result is null");
            while (!pendingCallbacks.isEmpty()) {
                pendingCallbacks.pop().accept(new Result(nullEx));
            }
        } else {
            final OmidPartnerHolder holder = (OmidPartnerHolder) result.value;
            while (!pendingCallbacks.isEmpty()) {
                pendingCallbacks.pop().accept(new Result(holder));
            }
        }
    }
}
