/*
 * Tag event recording that an OM event was blocked, tagged with the blocked event's VAST name.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.util.Collection;
import java.util.Collections;

public final class OmBlockedEvent extends TagEventBase {
    public final AdMedia eventType;

    /**
     * There is no media source, and both offscreen sizes are zero.
     */
    public OmBlockedEvent(final String slotId, final String placementKey, final Tags$GetNativeTagResponse tagResponse, final AdTagSource tagInfo, AdMedia eventType) {
        super(slotId, placementKey, tagResponse, tagInfo, null, 0, 0);
        this.eventType = eventType;
    }

    @Override
    public final void addErrorReporter(NativeEventBuilder builder) {
        super.addErrorReporter(builder);
        builder.setKlass("verbose_om_event_blocked");
        builder.setTrackerKlass(ErrorUtils.vastEventName(eventType));
    }

    /**
     * This event carries no measurement trackers of its own.
     */
    @Override
    public final Collection getMeasurements() {
        return Collections.emptyList();
    }
}
