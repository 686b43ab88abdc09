/*
 * Tag event for a network response: it passes null and zeros for the base's last three arguments,
 * names the event network_response, and has no measurement URLs, so tracker firing skips it.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.util.Collection;
import java.util.Collections;

public final class NetworkResponseRequest extends TagEventBase {
  public NetworkResponseRequest(String placementId, String assetId, Tags$GetNativeTagResponse response, AdTagSource adTagSource) {
    super(placementId, assetId, response, adTagSource, null, 0, 0);
  }

  @Override
  public final void addErrorReporter(NativeEventBuilder builder) {
    super.addErrorReporter(builder);
    // Set after the superclass call, so this name replaces any name the base put on the builder.
    builder.setEventName("network_response");
  }

  @Override
  public final Collection getMeasurements() {
    return Collections.EMPTY_LIST;
  }
}
