/*
 * Event describing a tracker URL that was blocked, built from the request identifiers, the tag
 * response and the tag source. TagRequestTask creates it from a VastEventKey, with the key's id as
 * blockedUrl and its type as blockReason, and sends it to its onEvent consumer. addErrorReporter
 * adds the URL and a tracker name derived from blockReason to the base fields.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.util.Collection;
import java.util.Collections;

public final class BlockedTrackerResponse extends TagEventBase {
    public final String blockedUrl;
    public final AdMedia blockReason;

    public BlockedTrackerResponse(String slotId, String placementKey, Tags$GetNativeTagResponse response, AdTagSource tagInfo, String blockedUrl, AdMedia blockReason) {
        // The remaining base fields are passed as null, 0 and 0.
        super(slotId, placementKey, response, tagInfo, null, 0, 0);
        this.blockedUrl = blockedUrl;
        this.blockReason = blockReason;
    }

    @Override
    public final void addErrorReporter(NativeEventBuilder nativeEventBuilder) {
        super.addErrorReporter(nativeEventBuilder);
        nativeEventBuilder.setEventName("verbose_vast_tracker_url_blocked");
        nativeEventBuilder.setOriginalUrl(this.blockedUrl);
        nativeEventBuilder.setTrackerKlass(ErrorUtils.vastEventName(this.blockReason));
    }

    @Override
    public final Collection getMeasurements() {
        return Collections.emptyList();
    }
}
