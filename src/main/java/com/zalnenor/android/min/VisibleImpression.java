/*
 * Tag event reporting whether an ad was viewable. The visible flag selects AdMedia.viewable or
 * notViewable, and that choice drives both the event class name and which configured VAST keys
 * become measurement ids.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class VisibleImpression
  extends TagEventBase
{
  public final boolean visible;
  public final AdData tagConfig;
  
  public VisibleImpression(boolean visible, String placementKey, String slotId, Tags$GetNativeTagResponse response, AdTagSource tagInfo, AdData tagConfig, Marker source, int width, int height)
  {
    super(slotId, placementKey, response, tagInfo, source, width, height);
    this.visible = visible;
    this.tagConfig = tagConfig;
  }
  
  public final void addErrorReporter(NativeEventBuilder builder)
  {
    super.addErrorReporter(builder);
    // The class name comes from the same event type that getMeasurements uses, so both follow the
    // visible flag.
    builder.setKlass(ErrorUtils.vastEventName(getEventType()));
  }
  
  public final AdMedia getEventType()
  {
    if (this.visible) {
      return AdMedia.viewable;
    }
    return AdMedia.notViewable;
  }
  
  public final Collection getMeasurements()
  {
    // A missing entry for the event type becomes an empty list, so the result is empty rather than
    // null; each key is then mapped to its id.
    List keys = (List)this.tagConfig.getClickoutFormats().get(getEventType());
    if (keys == null) {
      keys = Collections.emptyList();
    }
    return ListStream.of(keys).map(new ErrorMessageFunction()
    {
      public final Object apply(Object key)
      {
        return ((VastEventKey)key).getId();
      }
    }).items;
  }
  
  public final String toString()
  {
    return "M6: [visible: " + String.valueOf(this.visible) + "] " + this.slotId;
  }
}
