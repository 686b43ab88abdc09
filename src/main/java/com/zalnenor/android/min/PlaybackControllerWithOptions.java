/*
 * Ad player that also obeys feed ad options and a global playback gate. Options that prevent
 * playback pause a playing ad, and setting the options back to null resumes it only if those
 * options caused the pause.
 */
package com.zalnenor.android.min;

import com.zalnenor.android.FeedAdOptions;
import com.zalnenor.android.core.FeedAdService;

public final class PlaybackControllerWithOptions extends AdPlayer {
    public FeedAdOptions options;
    public boolean pausedByOptions;

    public PlaybackControllerWithOptions(FeedAdService adService, VideoSurfaceSource surfaceHolder, EventConsumer videoSizeConsumer, EventConsumer scheduleEventConsumer, BehaviourFlags behaviourFlags, PairConsumer trackingEventConsumer, EventConsumer errorConsumer, PlaybackStatus playbackStatus, EventConsumer playerChangeConsumer, MediaRendererFactory mediaRendererFactory) {
        super(adService, surfaceHolder, videoSizeConsumer, scheduleEventConsumer, behaviourFlags, trackingEventConsumer, errorConsumer, playbackStatus, playerChangeConsumer, mediaRendererFactory);
    }

    public final void applyOptions(FeedAdOptions options) {
        this.options = options;

        if (options != null && options.preventPlayback() && status.playerState.get() == PlayerState.PLAYING) {
            // super.pause is used because this class's pause clears the flag that marks the pause
            // as caused by the options.
            super.pause();
            pausedByOptions = true;
        }

        if (options == null && status.playerState.get() == PlayerState.PAUSED && pausedByOptions) {
            resume();
            pausedByOptions = false;
        }
    }


    @Override
    public final void pause() {
        super.pause();
        // An explicit pause clears the flag, so clearing the options later won't resume this
        // pause.
        pausedByOptions = false;
    }

    @Override
    public final boolean canPlay() {
        return super.canPlay() && (options == null || !options.preventPlayback()) && PlaybackGate.getInstance().blockers.isEmpty();
    }
}
