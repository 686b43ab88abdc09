/*
 * Process-wide ranking of ad video views by visible area percentage, largest first; when the top
 * element reports a non-null view, that view is told it became the main view.
 */
package com.zalnenor.android.min;

import java.util.Comparator;

public final class VisibleAreaTracker {

    public static VisibleAreaTracker instance;
    /**
     * The comparator compares the second value to the first, so the order is descending.
     */
    public final ObservableSortedSet<AdVideoView> visibilityTracker = new ObservableSortedSet<>(
            AdVideoView::getVisibleAreaPercentage,
            (Comparator<Float>) (first, second) -> second.compareTo(first)
    );


    public VisibleAreaTracker() {
        // the view closest to the user becomes the main view
        EventConsumer<AdVideoView> listener = topView -> {
            if (topView != null) {
                topView.onBecomeMainView();
            }
        };
        visibilityTracker.topElement.addListener(listener);
    }

    public static VisibleAreaTracker getInstance() {
        if (instance == null) {
            instance = new VisibleAreaTracker();
        }
        return instance;
    }

}
