/*
 * Immutable snapshot for ViewabilityTracker holding whether the view counted as visible, the last
 * progress value and the accumulated count.
 */
package com.zalnenor.android.min;

public final class ViewState
{
  public final boolean visible;
  public final int lastValue;
  public final int count;
  
  public ViewState(boolean visible, int lastValue, int count)
  {
    this.visible = visible;
    this.lastValue = lastValue;
    this.count = count;
  }
}
