/*
 * Tag event forwarding an OM ad or media event with an optional JSON payload; it reports the given
 * event type and has no trackers.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.util.Collection;
import java.util.Collections;

import org.json.JSONObject;

public final class OmEvent extends TagEventBase {
  public final JSONObject payload;
  public final int kind;
  public final AdMedia eventType;

  public OmEvent(
      final String slotId,
      final String key,
      final Tags$GetNativeTagResponse response,
      final AdTagSource tagInfo,
      int kind,
      final AdMedia eventType,
      final JSONObject payload) {
    super(slotId, key, response, tagInfo, null, 0, 0);
    this.kind = kind;
    this.eventType = eventType;
    this.payload = payload;
  }

  @Override
  public final AdMedia getEventType() {
    return eventType;
  }

  /**
   * A kind of 1 marks an ad event, and any other value, say 2, marks a media event; the payload is
   * written as its JSON text only when present.
   */
  @Override
  public final void addErrorReporter(final NativeEventBuilder builder) {
    super.addErrorReporter(builder);

    builder.setKlass(
        kind == 1
            ? "verbose_om_ad_event"
            : "verbose_om_media_event");
    builder.setTrackerKlass(ErrorUtils.vastEventName(eventType));

    if (payload != null) {
      builder.setPayload(payload.toString());
    }
  }

  @Override
  public final Collection getMeasurements() {
    return Collections.emptyList();
  }
}
