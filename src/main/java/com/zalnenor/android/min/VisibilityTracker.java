/*
 * Measures how much of an ad view is on screen and reports it to an EventConsumer as a percentage
 * of the view's measured size. startTracking registers one LayoutListener for scroll,
 * global-layout and draw callbacks and measures at once. stopTracking unregisters the same
 * listener and reports a final value, which is 0 because attached is false by then.
 */
package com.zalnenor.android.min;

import android.app.Activity;
import android.graphics.Rect;

public final class VisibilityTracker {

    public final AdViewLayout view;
    public final LayoutListener scrollListener;

    public final EventConsumer listener;
    public final Rect drawingRect;
    public final Rect globalRect;

    public Boolean lastVisible = null;
    public Long lastVisibleArea = null;

    public boolean attached = false;

    // Mutable state that is passed into the listener
    public float visibleRatio = 0.0F;

    public VisibilityTracker(final AdViewLayout view, final EventConsumer listener) {
        this.view = view;
        this.listener = listener;
        this.scrollListener = new LayoutListener(this);
        this.drawingRect = new Rect();
        this.globalRect = new Rect();
    }

    public final void updateVisibility() {
        long newVisibleArea = 0;

        // The visible area stays 0 unless tracking is attached and the view is shown. When the
        // view's context is an Activity, its hashCode must also match the activityId of the top
        // entry in the controller's activity stack.
        if (this.attached && this.view.isShown()) {
            // Do not tick any ad if there is a different activity on top
            boolean keepGoing = true;
            final FeedAdController alc = FeedAdController.getInstance();
            final ActivityOptions top = alc.activityStack.isEmpty() ? null
                    : (ActivityOptions) alc.activityStack.get(alc.activityStack.size() - 1);
            if (this.view.getContext() instanceof Activity && top != null && this.view.getContext().hashCode() != top.activityId) {
                keepGoing = false;
            }

            if (keepGoing) {
                this.view.getDrawingRect(this.drawingRect);

                // A view with an empty drawing rect counts as invisible, and the long cast keeps
                // the product from overflowing int.
                final long viewportArea = Math.abs((long) this.drawingRect.width() * this.drawingRect.height());
                if (viewportArea != 0 && this.view.getGlobalVisibleRect(this.globalRect)) {
                    newVisibleArea = Math.abs((long) this.globalRect.width() * this.globalRect.height());
                }
            }
        }
        final Boolean visible = newVisibleArea > 0;

        if (!visible.equals(this.lastVisible)) {
            this.lastVisible = visible;
        }

        lastVisibleArea = newVisibleArea;
        // Example: a 200x100 view with 10000 visible pixels gives 10000 / 20000 * 100 = 50.0, and
        // a zero-sized view reports 0.
        float totalArea = view.getMeasuredWidth() * view.getMeasuredHeight();

        float newVisibleRatio = totalArea > 0 ? (newVisibleArea / totalArea) * 100.0f : 0.0f;
        this.visibleRatio = newVisibleRatio;
        // The listener is called on every update, even when the ratio has not changed.
        this.listener.accept(this.visibleRatio);
    }

    public final void startTracking() {
        this.attached = true;
        this.view.getViewTreeObserver().addOnScrollChangedListener(this.scrollListener);
        this.view.getViewTreeObserver().addOnGlobalLayoutListener(this.scrollListener);
        this.view.getViewTreeObserver().addOnDrawListener(this.scrollListener);
        updateVisibility();
    }

    public final void stopTracking() {
        this.attached = false;
        this.view.getViewTreeObserver().removeOnScrollChangedListener(this.scrollListener);
        this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this.scrollListener);
        this.view.getViewTreeObserver().removeOnDrawListener(this.scrollListener);
        updateVisibility();
    }
}
