/*
 * Forwards view-tree scroll, layout and draw callbacks to a VisibilityTracker so it recomputes
 * visibility.
 */
package com.zalnenor.android.min;

import android.view.ViewTreeObserver;

public final class LayoutListener
  implements ViewTreeObserver.OnScrollChangedListener, ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnDrawListener
{
  public final VisibilityTracker presenter;
  
  public LayoutListener(VisibilityTracker tracker)
  {
    this.presenter = tracker;
  }
  
  public final void onDraw()
  {
    // A draw triggers a recompute only while the tracker last saw the view as hidden, so frames
    // drawn while visible skip the check.
    if (!this.presenter.lastVisible) {
      this.presenter.updateVisibility();
    }
  }
  
  public final void onScrollChanged()
  {
    this.presenter.updateVisibility();
  }
  
  public final void onGlobalLayout()
  {
    this.presenter.updateVisibility();
  }
}
