package com.zalnenor.android.min;

public final class ViewabilityTracker
{
  public final float threshold;
  public final int minDuration;
  public final MacroSource volumeSource;
  public final Marker2 observer;
  public final EventConsumer listener;
  public boolean finished = false;
  public ViewState state;
  public final boolean countsMuted;
  public final EventConsumer onResult;
  
  public ViewabilityTracker(float paramFloat, int paramInt, boolean paramBoolean, MacroSource paramMacroSource, EventConsumer paramEventConsumer, Marker2 paramMarker2)
  {
    this.threshold = paramFloat;
    this.minDuration = paramInt;
    this.countsMuted = paramBoolean;
    this.volumeSource = ((MacroSource)Utils.requireNonNull(paramMacroSource));
    this.onResult = ((EventConsumer)Utils.requireNonNull(paramEventConsumer));
    this.observer = paramMarker2;
    this.listener = new EventConsumer()
    {
      public final void accept(Object paramAnonymousObject)
      {
        ViewabilityTracker.this.onVolume((Size)paramAnonymousObject);
      }
    };
    paramMarker2.onVisibilityUpdate(this.listener);
  }
  
  /**
   * Counts progress only across consecutive updates at or above the threshold, and reports true
   * once the count reaches minDuration.
   */
  public final void onVolume(Size paramSize2)
  {
    if (!this.finished)
    {
      float f = ((Float)this.volumeSource.getValue()).floatValue();
      int k = 0;
      boolean bool = f >= this.threshold;
      int i = paramSize2.width;
      ViewState localViewState = this.state;
      if (localViewState == null)
      {
        this.state = new ViewState(bool, i, 0);
      }
      else if (!bool)
      {
        // Dropping below the threshold discards the count unless countsMuted keeps it.
        this.state = new ViewState(false, i, this.countsMuted ? localViewState.count : 0);
      }
      else
      {
        int j = localViewState.lastValue;
        // A value that does not advance leaves the state untouched. Example: last 100 while
        // visible, now 250, adds 150 to the count.
        if (i > j)
        {
          if (localViewState.visible) {
            k = localViewState.count + (i - j);
          } else if (this.countsMuted) {
            k = localViewState.count;
          }
          this.state = new ViewState(true, i, k);
        }
      }
      if (this.state.count >= this.minDuration)
      {
        this.onResult.accept(Boolean.TRUE);
        this.finished = true;
      }
    }
  }
  
  /**
   * Always unregisters the listener, but reports false only when no result was sent yet, so
   * onResult fires at most once.
   */
  public final void finish()
  {
    this.observer.removeListener(this.listener);
    if (!this.finished)
    {
      this.onResult.accept(Boolean.FALSE);
      this.finished = true;
    }
  }
  
  /**
   * Marks the state not visible and keeps the count only when countsMuted is set.
   */
  public final void reset()
  {
    ViewState localViewState = this.state;
    if (localViewState != null) {
      this.state = new ViewState(false, localViewState.lastValue, this.countsMuted ? localViewState.count : 0);
    }
  }
}
