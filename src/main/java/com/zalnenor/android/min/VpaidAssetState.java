/*
 * Parses a VPAID asset state from JSON, reading each field through orDefault so that a missing or
 * mistyped value falls back to a default instead of failing. Only the playback state is validated:
 * anything outside the five known states makes the constructor throw IllegalArgumentException.
 */
package com.zalnenor.android.min;

import java.util.Arrays;

import org.json.JSONObject;

public final class VpaidAssetState {
    public final String playbackState;
    public final int progress;
    public final int duration;
    public final boolean impression;
    public final boolean complete;
    public final boolean skipped;
    public final String error;
    public final boolean paused;
    public final int volume;
    public final boolean skippable;
    public final int width;
    public final int height;

    public VpaidAssetState(final JSONObject json) {
        this.playbackState = orDefault("stopped", () -> json.getString("playbackState"));
        // Progress and duration default to -2 when absent or unreadable, which keeps them distinct
        // from a real 0.
        this.progress = orDefault(-2, () -> json.getInt("progress"));
        this.duration = orDefault(-2, () -> json.getInt("duration"));
        this.impression = orDefault(false, () -> json.getBoolean("impression"));
        this.complete = orDefault(false, () -> json.getBoolean("complete"));
        this.skipped = orDefault(false, () -> json.getBoolean("skipped"));
        // An explicit JSON null gives null directly, while a missing key throws inside the lambda
        // and also yields null through the default.
        this.error = orDefault(null, () -> json.isNull("error") ? null : json.getString("error")); // null is a valid value
        this.paused = orDefault(false, () -> json.getBoolean("paused"));
        this.volume = orDefault(0, () -> json.getInt("volume"));
        this.skippable = orDefault(false, () -> json.getBoolean("skippable"));
        this.width = orDefault(0, () -> json.getInt("width"));
        this.height = orDefault(0, () -> json.getInt("height"));

        // A missing playbackState defaults to "stopped" and passes this check, while a value such
        // as "paused" is rejected.
        if (!Arrays.asList("idle", "loading", "ready", "playing", "stopped").contains(this.playbackState)) {
            throw new IllegalArgumentException("invalid VPAID playback state " + this.playbackState);
        }
    }

    /**
     * Catches every Throwable from the provider, not only JSON errors, and returns the default in
     * its place.
     */
    public static <T> T orDefault(final T defaultValue, final ValueProvider<T> ptr) {
        try {
            return ptr.getValue();
        } catch (final Throwable t) {
            return defaultValue;
        }
    }

    @Override
    public final String toString() {
        return "VPaidAssetState{" +
                "playbackState='" + playbackState + '\'' +
                ", progress=" + progress +
                ", duration=" + duration +
                ", impression=" + impression +
                ", complete=" + complete +
                ", skipped=" + skipped +
                ", error='" + error + '\'' +
                ", paused=" + paused +
                ", volume=" + volume +
                ", skippable=" + skippable +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
