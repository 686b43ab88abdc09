/*
 * Audio states of a player, where only AUDIBLE counts as audible.
 */
package com.zalnenor.android.min;

public enum AudioState {
    UNINITIALIZED,
    AUDIBLE,
    MUTED;

    public final boolean isAudible() {
        return this == AUDIBLE;
    }
}
