/*
 * Tag event fired when a VAST icon is viewed; it reports the icon-view event type and returns the
 * icon's own view trackers as its measurements.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.util.Collection;

public final class IconViewEvent extends TagEventBase {
    public final Marker2 slot;

    public IconViewEvent(final int offscreenHeight,
                  final int offscreenWidth, final Marker source,
                  final AdTagSource playerState,
                  final Marker2 slot,
                  final Tags$GetNativeTagResponse fullResponse,
                  final String slotId,
                  final String placementKey) {
        // Height and width reach the base constructor in the order they were received.
        super(slotId, placementKey, fullResponse, playerState, source, offscreenHeight, offscreenWidth);
        this.slot = slot;
    }

    @Override
    public final void addErrorReporter(NativeEventBuilder builder) {
        super.addErrorReporter(builder);
        builder.setKlass(ErrorUtils.vastEventName(AdMedia.iconView));
    }

    @Override
    public final AdMedia getEventType() {
        return AdMedia.iconView;
    }

    /**
     * The slot must be IconData, because toString and getMeasurements cast it and throw
     * ClassCastException otherwise.
     */
    @Override
    public final String toString() {
        return "n icon view: " + ((IconData) slot).program;
    }

    @Override
    public final Collection getMeasurements() {
        return ((IconData) slot).viewTrackers;
    }
}
