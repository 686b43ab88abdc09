/*
 * Decides whether an ad meets a viewability rule: the visible area must stay at or above threshold
 * while progress accumulates to minDuration. Each observer update replaces an immutable ViewState.
 * The first time the count reaches minDuration, onResult gets true; finish sends false if that
 * never happened. After either result, further updates are ignored.
 */
package com.zalnenor.android.min;

public final class ViewabilityTracker
{
  public final float threshold;
  public final int minDuration;
  public final MacroSource visibleAreaSource;
  public final Marker2 observer;
  public final EventConsumer listener;
  public boolean finished = false;
  public ViewState state;
  public final boolean cumulative;
  public final EventConsumer onResult;
  
  public ViewabilityTracker(float threshold, int minDuration, boolean cumulative, MacroSource visibleAreaSource, EventConsumer onResult, Marker2 observer)
  {
    this.threshold = threshold;
    this.minDuration = minDuration;
    this.cumulative = cumulative;
    this.visibleAreaSource = Utils.requireNonNull(visibleAreaSource);
    this.onResult = Utils.requireNonNull(onResult);
    this.observer = observer;
    this.listener = new EventConsumer()
    {
      public final void accept(Object value)
      {
        ViewabilityTracker.this.onUpdate((Size)value);
      }
    };
    // The tracker registers in the constructor, so observer must be non-null and updates may
    // arrive at once.
    observer.onVisibilityUpdate(this.listener);
  }
  
  public final void onUpdate(Size size)
  {
    if (!this.finished)
    {
      float visibleArea = ((Float)this.visibleAreaSource.getValue()).floatValue();
      int count = 0;
      boolean visible = visibleArea >= this.threshold;
      // The width of the incoming Size is the progress value the count is built from.
      int value = size.width;
      ViewState previous = this.state;
      if (previous == null)
      {
        // The first update only records a baseline with count 0, so a minDuration of 0 or less
        // fires at once.
        this.state = new ViewState(visible, value, 0);
      }
      else if (!visible)
      {
        // Dropping below the threshold discards the count unless cumulative keeps it.
        this.state = new ViewState(false, value, this.cumulative ? previous.count : 0);
      }
      else
      {
        int lastValue = previous.lastValue;
        // A visible update whose value does not exceed lastValue leaves the state unchanged.
        // Example: previous visible, lastValue 2000, count 600; a new value of 2500 gives count
        // 1100, which meets a minDuration of 1000. When the previous state was hidden, the gap is
        // not counted and the count restarts from the kept value or 0.
        if (value > lastValue)
        {
          if (previous.visible) {
            count = previous.count + (value - lastValue);
          } else if (this.cumulative) {
            count = previous.count;
          }
          this.state = new ViewState(true, value, count);
        }
      }
      if (this.state.count >= this.minDuration)
      {
        this.onResult.accept(Boolean.TRUE);
        this.finished = true;
      }
    }
  }
  
  public final void finish()
  {
    // The listener is removed even when a result was already sent, and false is sent only if none
    // was.
    this.observer.removeListener(this.listener);
    if (!this.finished)
    {
      this.onResult.accept(Boolean.FALSE);
      this.finished = true;
    }
  }
  
  /**
   * Marks the state not visible and keeps the count only when cumulative is set.
   */
  public final void reset()
  {
    ViewState previous = this.state;
    if (previous != null) {
      this.state = new ViewState(false, previous.lastValue, this.cumulative ? previous.count : 0);
    }
  }
}
