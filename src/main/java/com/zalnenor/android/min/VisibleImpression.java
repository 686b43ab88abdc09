package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class VisibleImpression
  extends TagEventBase
{
  public final boolean visible;
  public final AdData session;
  
  public VisibleImpression(boolean paramBoolean, String paramString1, String paramString2, Tags$GetNativeTagResponse paramGetNativeTagResponse, AdTagSource paramAdTagSource, AdData paramAdData, Marker paramMarker, int paramInt1, int paramInt2)
  {
    super(paramString2, paramString1, paramGetNativeTagResponse, paramAdTagSource, paramMarker, paramInt1, paramInt2);
    this.visible = paramBoolean;
    this.session = paramAdData;
  }
  
  public final void addErrorReporter(NativeEventBuilder paramNativeEventBuilder)
  {
    // The base fields are written first, then the event name derived from the viewability type.
    super.addErrorReporter(paramNativeEventBuilder);
    paramNativeEventBuilder.setKlass2(ErrorUtils.vastEventName(getEventType()));
  }
  
  /**
   * The visible flag picks viewable or notViewable, and that type selects both the measurement ids
   * and the reported event name.
   */
  public final AdMedia getEventType()
  {
    if (this.visible) {
      return AdMedia.viewable;
    }
    return AdMedia.notViewable;
  }
  
  public final Collection getMeasurements()
  {
    // A type with no configured entries gives an empty list, never null.
    List localList2 = (List)this.session.getClickoutFormats().get(getEventType());
    List localList1 = localList2;
    if (localList2 == null) {
      localList1 = Collections.emptyList();
    }
    return ListStream.of(localList1).map(new ErrorMessageFunction()
    {
      public final Object apply(Object paramAnonymousObject)
      {
        return ((VastEventKey)paramAnonymousObject).getId();
      }
    }).items;
  }
  
  public final String toString()
  {
    return "M6: [visible: " + String.valueOf(this.visible) + "] " + this.slotId;
  }
}
