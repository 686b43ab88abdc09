/*
 * Collects the data parsed for one VAST ad of a given version: tracking events grouped by trigger,
 * pending and completed event lists, creatives, error URLs and descriptive fields. addEvent
 * appends to the trigger's list and creates that list on first use.
 */
package com.zalnenor.android.min;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class VastEventRegistry {

    public final Version version;
    public final HashMap<AdMedia, List<VastEventKey>> eventsByTrigger;
    public final ArrayList<VastEventKey> pendingEvents;
    public final ArrayList<VastEventKey> completedEvents;
    public String adSystem;
    public boolean followRedirects;
    public final ArrayList creatives;
    public final ArrayList<String> errorUrls;
    public String contentId;
    public String placementId;
    public String owner;
    public long durationMillis;
    public String adTitle;

    public VastEventRegistry(final Version vastVersion) {
        version = vastVersion;
        eventsByTrigger = new HashMap<>();
        pendingEvents = new ArrayList<>();
        completedEvents = new ArrayList<>();
        adSystem = null;
        // Redirects are followed unless a caller sets this to false.
        followRedirects = true;
        creatives = new ArrayList<>();
        errorUrls = new ArrayList<>();
    }

    public final void addEvent(AdMedia type, String eventId, String url) {
        List<VastEventKey> events = eventsByTrigger.get(type);
        if (events == null) {
            events = new ArrayList<>();
            eventsByTrigger.put(type, events);
        }
        // Duplicates aren't filtered, so adding the same event twice stores it twice.
        events.add(new VastEventKey(type, eventId, url));
    }

    public final void setPlacementId(String placementId) {
        this.placementId = placementId;
    }
}
