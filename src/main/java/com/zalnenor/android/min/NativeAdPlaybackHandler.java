/*
 * Specializes ad playback behaviour for an owning ad. A clickout queues a playback session for the
 * event dispatcher and tells the owner's listener the ad was opened. Pausing tells that listener
 * the ad was skipped and then finishes the owner.
 */
package com.zalnenor.android.min;

import com.zalnenor.android.StandaloneAdPlaybackListener;
import com.zalnenor.proto.Tags$GetNativeTagResponse;

public final class NativeAdPlaybackHandler extends AdBehaviour {
    public final AdBase owner;

    public NativeAdPlaybackHandler(AdBase owner, MacroSource macroSource, ObservableValue observableValue, AudioModeController audioModeController, DefaultSizeProvider defaultSizeProvider, MacroSource secondMacroSource, RequestQueue requestQueue, MacroSource thirdMacroSource, AdPlayer player, ErrorMessageFunction function, AdTagSource tagSource) {
        // The owner's options id is read here, so owner and owner.options must be non-null when
        // the handler is built.
        super(macroSource, observableValue, audioModeController, defaultSizeProvider, secondMacroSource, requestQueue, thirdMacroSource, player, function, owner.options.id, tagSource);
        this.owner = owner;
    }

    @Override
    public final void dispatchClickout(String url, AdData adData, Tags$GetNativeTagResponse response) {
        MediaSource mediaSource = playback.mediaSource;
        // When no size is available, the session records 0 by 0.
        Size size = (Size) this.sizeProvider.getOrDefault(new Size(0, 0));
        RequestQueue queue = this.eventDispatcher;
        PlaybackSession session = new PlaybackSession(url, placementId, response, adData, this.sessionInfo, mediaSource, size.width, size.height);
        queue.enqueue(session, null);
        StandaloneAdPlaybackListener listener = this.owner.playbackListener;
        if (listener != null) {
            listener.onOpened();
        }

    }

    @Override
    public final void pause() {
        super.pause();
        // The listener is read at each call and may be null, in which case the event is skipped;
        // finish runs either way.
        StandaloneAdPlaybackListener listener = this.owner.playbackListener;
        if (listener != null) {
            listener.onSkipped();
        }

        this.owner.finish();
    }
}
