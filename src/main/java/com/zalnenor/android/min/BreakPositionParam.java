/*
 * Supplies the BREAKPOSITION tracking value, fixed at construction by mapping the placement
 * context's ordinal to a digit string.
 */
package com.zalnenor.android.min;

public final class BreakPositionParam implements TrackingParam {

    public final String value;

    public BreakPositionParam(PlacementContext2 placementContext) {
        // Ordinals 1 to 4 map to "4", "1", "2" and "3" in that order. A null context, ordinal 0 or
        // any higher ordinal falls through to "0".
        if (placementContext != null) {
            int ordinal = placementContext.ordinal();
            if (ordinal == 1) {
                this.value = "4";
                return;
            } else if (ordinal == 2) {
                this.value = "1";
                return;
            } else if (ordinal == 3) {
                this.value = "2";
                return;
            } else if (ordinal == 4) {
                this.value = "3";
                return;
            }
        }

        this.value = "0";
    }

    @Override
    public final String getValue() {
        return this.value;
    }

    @Override
    public final String getParamName() {
        return "BREAKPOSITION";
    }
}
