/*
 * Tag event for a click on a VAST icon: it reports the iconClick event type, takes its measurement
 * URLs from the icon, and tags error reports with the VAST event name for icon clicks. The icon is
 * stored as Marker2 and cast to VastIcon wherever it is read, so a non-VastIcon argument fails
 * with ClassCastException on those calls.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.util.Collection;

public final class IconClickEvent extends TagEventBase {
    public final Marker2 vastAd;

    public IconClickEvent(int width, int height, Marker marker, AdFormat format, Marker2 st,
                   Tags$GetNativeTagResponse response, String slotId, String sessionId) {
        super(slotId, sessionId, response, format, marker, width, height);
        this.vastAd = st;
    }

    @Override
    public final AdMedia getEventType() {
        return AdMedia.iconClick;
    }

    @Override
    public final Collection<String> getMeasurements() {
        return ((VastIcon) vastAd).measurements;
    }

    @Override
    public final void addErrorReporter(NativeEventBuilder builder) {
        super.addErrorReporter(builder);
        builder.setKlass(VastEventNames.vastEventName(AdMedia.iconClick));
    }

    @Override
    public final String toString() {
        return "e icon click: " + ((VastIcon) vastAd).program;
    }
}
