/*
 * Parses a VPAID event from JSON, where type, handlesSelf and payload are all required. A
 * JSONException is rethrown as IllegalArgumentException, and a type outside the six accepted names
 * is rejected the same way.
 */
package com.zalnenor.android.min;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public final class VpaidEvent {
    public final String type;
    public final boolean handlesSelf;
    public final String payload;

    public VpaidEvent(final JSONObject event) {
        try {
            this.type = event.getString("type");
            this.handlesSelf = event.getBoolean("handlesSelf");
            this.payload = event.getString("payload");
        } catch (final JSONException json) {
            throw new IllegalArgumentException("invalid VPAID event JSON", json);
        }

        // Matching against the accepted names is exact and case-sensitive.
        if (!Arrays.asList("AdInteraction", "AdUserAcceptInvitation", "AdUserMinimize", "AdUserClose", "AdLog", "AdClickThru")
                .contains(this.type)) {
            throw new IllegalArgumentException("invalid VPAID event type " + this.type);
        }
    }
}
