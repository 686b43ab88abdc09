/*
 * Tag event for one VAST trigger of a native ad, whose measurements are the IDs of the VAST events
 * for that trigger. Its error reports carry the trigger's event name, the offset when it is
 * positive, and a rewired name taken from the tag config's rewiring map.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class VastNativeAd extends TagEventBase {
    public final AdMedia trigger;
    public final List<String> events;
    public final int offset;

    public VastNativeAd(String serverUrl, String requestId, Tags$GetNativeTagResponse response, AdMedia trigger, AdData adData, AdTagSource adTagSource, MediaSource mediaSource, int offsetMillis, int durationMillis, boolean isPreview) {
        super(serverUrl, requestId, response, adTagSource, mediaSource, offsetMillis, durationMillis);
        this.trigger = trigger;
        // A preview gets no events; otherwise the event keys stored for this trigger are mapped to
        // their IDs.
        this.events = isPreview ? new ArrayList<>() : ListStream.of((List) adData.getIconIds().get(trigger)).map((Mapper) event -> ((VastEventKey) event).getId()).items;
        // -1 keeps the offset out of error reports, because addErrorReporter adds only offsets
        // above 0.
        this.offset = -1;
    }

    public VastNativeAd(String serverUrl, Tags$GetNativeTagResponse response, AdTagSource adTagSource, AdMedia trigger, List vastAdEvents, MediaSource mediaSource, long offsetMillis, long durationMillis, String indexValue) {
        super(serverUrl, indexValue, response, adTagSource, mediaSource, (int) offsetMillis, (int) durationMillis);
        this.trigger = trigger;
        this.events = ListStream.of(vastAdEvents).map((Mapper) event -> ((VastEventKey) event).getId()).items;
        this.offset = (int) offsetMillis;
    }

    @Override
    public void addErrorReporter(NativeEventBuilder errorBuilder) {
        super.addErrorReporter(errorBuilder);
        errorBuilder.setKlass(ErrorUtils.vastEventName(trigger));
        if (offset > 0) {
            errorBuilder.setOffset(offset);
        }
        String triggerName = trigger.name();
        // The map's values are trigger names and its keys are the rewired names, so the first
        // entry matching this trigger supplies the rewired class. An unknown key is ignored, and
        // the loop stops after the first match either way.
        for (Map.Entry<String, String> entry : response.getTag().getConfig().getVastEventRewiringmapMap().entrySet()) {
            if (!triggerName.equals(entry.getValue())) {
                continue;
            }
            try {
                errorBuilder.setRewiredKlass(ErrorUtils.vastEventName(AdMedia.valueOf(entry.getKey())));
            }
            catch (IllegalArgumentException ignored) {
            }
            break;
        }
    }

    @Override
    public final AdMedia getEventType() {
        return trigger;
    }

    @Override
    public final Collection getMeasurements() {
        return events;
    }

    @Override
    public final String toString() {
        return getClass().getSimpleName() + " " + trigger.name() + ": " + placementId;
    }
}
