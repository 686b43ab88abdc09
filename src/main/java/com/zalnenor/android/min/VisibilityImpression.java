/*
 * Tag event reporting a visibility change; it adds the class "visibility_update" and the visible
 * flag to the base fields and carries no measurements.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.util.Collection;
import java.util.Collections;

public final class VisibilityImpression
  extends TagEventBase
{
  public final boolean visible;
  
  public VisibilityImpression(String slotId, String placementKey, Tags$GetNativeTagResponse response, AdTagSource tagInfo, Marker source, int width, int height, boolean visible)
  {
    super(slotId, placementKey, response, tagInfo, source, width, height);
    this.visible = visible;
  }
  
  public final void addErrorReporter(NativeEventBuilder builder)
  {
    // The base fields are written first, so these two setters come after them.
    super.addErrorReporter(builder);
    builder.setKlass("visibility_update").setVisible(this.visible);
  }
  
  public final Collection getMeasurements()
  {
    return Collections.emptyList();
  }
}
