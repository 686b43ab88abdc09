package com.zalnenor.android.min;

/**
 * Immutable snapshot of a visibility flag, the last observed value and the accumulated count.
 */
public final class ViewState
{
  public final boolean visible;
  public final int lastValue;
  public final int count;
  
  public ViewState(boolean paramBoolean, int paramInt1, int paramInt2)
  {
    this.visible = paramBoolean;
    this.lastValue = paramInt1;
    this.count = paramInt2;
  }
}
