/*
 * Drives a VPAID ad that runs in JavaScript: playback commands go to the script through eventSink,
 * and the script's states, events and errors come back through listeners set on the JsBridge.
 * Until the script reports a duration of zero or more, duration and progress come from a local
 * ProgressTicker built from the tag's configured duration; after that the ticker is stopped and
 * the script's own values are used. Each reported state passes through applyConfig, which fires
 * the impression, finish, error, volume and paused callbacks by comparing the state with the
 * previous one.
 */
package com.zalnenor.android.min;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public final class VpaidPlayer implements PlaybackControls {
    public final JsBridge bridge;
    public final NativeToJsBridge eventSink;
    public final Context context;
    public final AdRequestContext adInfo;
    public final MacroSource deviceInfo;
    public final EventConsumer logListener;
    public final EventConsumer muteListener;
    public final String adSlotId;
    public final EventConsumer eventListener;
    public final EventConsumer pauseListener;
    public final Runnable clickThroughHandler;
    public final HandlerWrapper handlerWrapper;
    public final AudioModeController volumeController;
    public VpaidAssetState config;
    public final CountedRunner callbackQueue;
    /**
     * True while timing comes from the local ticker; applyConfig sets it to false, and nothing
     * here sets it back.
     */
    public boolean useLocalState = true;
    public final ProgressTicker executor;

    public VpaidPlayer(Context context, JsBridge jsBridge, NativeToJsBridge eventSink, AdRequestContext adInfo, int i, MacroSource deviceInfo, String adSlotId, EventConsumer eventListener, EventConsumer pauseListener, Runnable clickThroughHandler, Runnable impressionRunnable, AudioModeController volumeController, EventConsumer muteListener, EventConsumer logListener, VpaidAssetState vpaidAssetState) {
        this.context = context;
        this.bridge = jsBridge;
        this.eventSink = eventSink;
        this.adInfo = adInfo;
        this.deviceInfo = deviceInfo;
        this.adSlotId = adSlotId;
        this.eventListener = eventListener;
        this.pauseListener = pauseListener;
        this.clickThroughHandler = clickThroughHandler;
        this.handlerWrapper = new HandlerWrapper(impressionRunnable);
        this.volumeController = volumeController;
        this.muteListener = muteListener;
        this.logListener = logListener;
        // No state is applied yet, so applyConfig below handles the initial state as the first one.
        this.config = null;
        this.executor = new ProgressTicker((int) adInfo.tagConfig.getDuration(), i, this::onPlaybackStopped, null);
        this.callbackQueue = new CountedRunner();
        jsBridge.errorListener = eventListener;
        jsBridge.assetListener = (obj) -> VpaidPlayer.this.applyConfig((VpaidAssetState) obj);
        jsBridge.eventListener = (obj) -> VpaidPlayer.this.handleVpaidEvent((VpaidEvent) obj);
        // The initial state takes the same path as later ones, and since there is no previous
        // state its volume and paused values are always pushed out.
        applyConfig(vpaidAssetState);
    }

    public final void handleVpaidEvent(VpaidEvent event) {
        String type = event.type;
        if (type.equals("AdLog")) {
            Logger2.log("VPAID", "ad log: " + event.payload);
            return;
        }
        // Every type other than AdLog and AdClickThru goes to logListener by its type name alone.
        if (!type.equals("AdClickThru")) {
            this.logListener.accept(event.type);
            return;
        }
        Runnable runnable = this.clickThroughHandler;
        if (runnable != null) {
            runnable.run();
        }
        // When the script does not open the link itself, the payload is opened as a URL in a new
        // task, which starting an activity from a non-activity context needs; a failure is only
        // logged.
        if (!event.handlesSelf) {
            try {
                this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(event.payload)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Throwable th) {
                Logger2.log("VPAID", "error opening click out " + event.payload);
            }
        }
    }

    @Override
    public final int getDuration() {
        VpaidAssetState vpaidAssetState = this.config;
        // Reads the ticker until the script has reported a duration, and the script's value after
        // that.
        return (this.useLocalState || vpaidAssetState == null) ? this.executor.currentState().duration : vpaidAssetState.duration;
    }

    @Override
    public final void pause() {
        this.eventSink.callJs(1, "pause");
        if (this.useLocalState) {
            this.executor.paused = true;
        }
    }

    @Override
    public final void stop() {
        this.eventSink.callJs(1, "pause");
        if (this.useLocalState) {
            this.executor.paused = true;
            // stop also shuts down the ticker's executor service, which a later resume does not
            // restart.
            this.executor.executorService.shutdownNow();
        }
    }

    @Override
    public final void resume() {
        this.eventSink.callJs(1, "start");
        if (this.useLocalState) {
            this.executor.paused = false;
        }
    }

    @Override
    public final int getProgress() {
        VpaidAssetState vpaidAssetState = this.config;
        return (this.useLocalState || vpaidAssetState == null) ? this.executor.currentState().progress : vpaidAssetState.progress;
    }

    public final void onPlaybackStopped() {
        // Only acts while the local ticker is in charge; once the script reports its own duration,
        // this does nothing.
        if (this.useLocalState) {
            EventConsumer eventConsumer = this.pauseListener;
            if (eventConsumer != null) {
                eventConsumer.accept(Boolean.FALSE);
            }
        }
    }

    public final void applyConfig(VpaidAssetState vpaidAssetState) {
        VpaidAssetState previousState = this.config;
        this.config = vpaidAssetState;
        boolean finished = true;
        // A duration of zero or more hands timing to the script for good; for example, -1 keeps
        // local timing, while 0 or 30 stops the ticker.
        if (vpaidAssetState.duration >= 0) {
            this.useLocalState = false;
            this.executor.paused = true;
            this.executor.executorService.shutdownNow();
        }
        // Every state with the impression flag set posts the impression runnable again.
        if (vpaidAssetState.impression) {
            HandlerWrapper wrapper = this.handlerWrapper;
            wrapper.handler.post(wrapper.runnable);
        }
        EventConsumer callbackQueued = (obj) -> {
            callbackQueue.runIfActive(() -> {
                if (pauseListener != null) {
                    pauseListener.accept((Boolean) obj);
                }
            });
        };
        // A state counts as finished when complete is set, or when duration is above zero and
        // progress has reached it; for example, duration 30 with progress 30 finishes, but
        // duration 0 with progress 5 does not.
        if ((vpaidAssetState.duration <= 0 || vpaidAssetState.progress < vpaidAssetState.duration) && !vpaidAssetState.complete) {
            finished = false;
        }
        // A finished state without an error passes its skipped flag to pauseListener through
        // callbackQueue.runIfActive.
        if (finished && TextUtils.isEmpty(vpaidAssetState.error)) {
            callbackQueued.accept(vpaidAssetState.skipped);
        }
        EventConsumer errorCallback = (obj) -> {
            this.callbackQueue.runIfActive(() -> {
                if (this.eventListener != null) {
                    this.eventListener.accept(new VpaidError((String) obj, (String) this.deviceInfo.get(), this.adSlotId, this.adInfo.getTagResponse()));
                }
            });
        };
        VpaidAssetState currentState = this.config;
        if ((currentState.duration <= 0 || currentState.progress < currentState.duration) && !currentState.complete) {
            finished = false;
        }
        // Errors are reported only for a finished state; the VpaidError carries the message,
        // deviceInfo's current value, the slot id and the tag response.
        if (finished && !TextUtils.isEmpty(currentState.error)) {
            errorCallback.accept(currentState.error);
        }
        // Any volume above zero counts as audible, and the controller is updated only on the first
        // state or when the volume changes.
        if (previousState == null || previousState.volume != vpaidAssetState.volume) {
            this.volumeController.setAudioState(vpaidAssetState.volume > 0 ? AudioState.AUDIBLE : AudioState.MUTED);
        }
        if (previousState == null || previousState.paused != vpaidAssetState.paused) {
            // muteListener receives the inverse of the paused flag, and only on the first state or
            // when that flag changes.
            this.muteListener.accept((Boolean) !vpaidAssetState.paused);
        }
    }

    @Override
    public final void release() {
        this.bridge.errorListener = null;
        this.bridge.eventListener = null;
        this.bridge.assetListener = null;
        this.executor.paused = true;
        this.executor.executorService.shutdownNow();
    }

    @Override
    public final void setAudioState(AudioState audioState) {
        // Sends 1 or 0, and skips the call when the last reported volume already equals it; for
        // example, a state with volume 0 plus a muted request sends nothing.
        int audible = audioState.isAudible() ? 1 : 0;
        VpaidAssetState vpaidAssetState = this.config;
        if (vpaidAssetState == null || vpaidAssetState.volume != audible) {
            this.eventSink.callJs(1, "setVolume", Integer.valueOf(audible));
        }
    }
}
