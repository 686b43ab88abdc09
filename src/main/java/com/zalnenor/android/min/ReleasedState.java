/*
 * Observable source whose value is fixed at PlayerStatus.RELEASED.
 */
package com.zalnenor.android.min;

public final class ReleasedState extends ObservableSource {
    public static ReleasedState instance;

    public ReleasedState() {
        super(PlayerStatus.RELEASED);
    }
}
