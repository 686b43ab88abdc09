/*
 * Wraps the composite of verification listeners. View attach and dismiss pass straight through.
 * onAdReady drops events whose type is blacklisted when the tag enables verification event
 * filtering, and it can report each drop to the sink as an OmBlockedEvent.
 */
package com.zalnenor.android.min;

import android.view.View;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

public final class FilteringTrackingListener implements AdView {
    public final CompositeTrackingListener delegate;
    public final Tags$GetNativeTagResponse response;
    public final EventConsumer eventSink;

    public FilteringTrackingListener(CompositeTrackingListener delegate, Tags$GetNativeTagResponse response, EventConsumer sink) {
        this.delegate = delegate;
        this.response = response;
        this.eventSink = sink;
    }

    @Override
    public final void onViewAttached(View view) {
         delegate.onViewAttached(view);
    }

    @Override
    public final void onAdReady(AdSessionContext context) {
        final AdMedia eventType = context.getEventType();

        // An event is dropped only when filtering is on, the event type is non-null and its enum
        // name is in the config blacklist; in every other case it is forwarded.
        if(response.getTag().getVerificationFilterEvents() && eventType != null && response.getTag().getConfig().getVastEventBlacklistList().contains(eventType.name())){
            // A drop is reported only when sampling is on and both the placement and asset IDs are
            // non-null; otherwise it is dropped without a report.
            if(response.getReportingShouldSample() && context.getPlacementId() != null){
                if(context.getAssetId() !=null){
                    eventSink.accept(new OmBlockedEvent(context.getPlacementId(), context.getAssetId(), response, context.getPlayerState(), eventType));
                }
            }
            return;
        }
        delegate.onAdReady(context);
    }

    @Override
    public final void onDismiss() {
        delegate.onDismiss();
    }
}
