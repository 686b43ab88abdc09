package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.util.Collection;
import java.util.Collections;

public final class VisibilityImpression
  extends TagEventBase
{
  public final boolean visible;
  
  public VisibilityImpression(String paramString1, String paramString2, Tags$GetNativeTagResponse paramGetNativeTagResponse, AdTagSource paramAdTagSource, Marker paramMarker, int paramInt1, int paramInt2, boolean paramBoolean)
  {
    super(paramString1, paramString2, paramGetNativeTagResponse, paramAdTagSource, paramMarker, paramInt1, paramInt2);
    this.visible = paramBoolean;
  }
  
  public final void addErrorReporter(NativeEventBuilder paramNativeEventBuilder)
  {
    // Adds the fixed event name and the visibility flag after the base fields.
    super.addErrorReporter(paramNativeEventBuilder);
    paramNativeEventBuilder.setKlass2("visibility_update").setVisible2(this.visible);
  }
  
  /**
   * Visibility updates carry no measurement ids; the flag travels only through the reported event.
   */
  public final Collection getMeasurements()
  {
    return Collections.emptyList();
  }
}
