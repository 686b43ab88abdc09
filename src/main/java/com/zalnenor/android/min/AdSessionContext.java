/*
 * Describes one ad session as tracking listeners see it: its identifiers, tag response, player
 * state, size, volume, event type and asset URI. It also offers a hook for attaching error details
 * to a native event.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.net.URI;
import java.util.Collection;
import java.util.Map;

public interface AdSessionContext {
    String getPlacementId();

    String getAssetId();

    AdTagSource getPlayerState();

    String getSessionId();

    Tags$GetNativeTagResponse getTagResponse();

    Collection getMeasurements();

    Collection getViewables();

    PlacementContext2 getPlacementContext();

    long getTimestamp();

    int getWidth();

    int getHeight();

    Map getExtras();

    /**
     * FilteringTrackingListener treats a null result as no event type and skips blacklist
     * filtering for it.
     */
    AdMedia getEventType();

    int getVolume();

    URI getAssetUri();

    void addErrorReporter(NativeEventBuilder nativeEventBuilder);
}
