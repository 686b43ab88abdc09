/*
 * Drives the controls drawn over an ad video player: countdown, more button, mute toggle, skip
 * control, shutter, loading spinner, primary click surface and ad icons. It caches the volume,
 * progress, player state, ad state, shutter and own-UI values read from the player layout. The
 * volume listener only sets the mute button, while the other listeners store the new value and
 * redraw through updateViews. bind attaches the listeners and rereads the values, and unbind
 * detaches them and drops pending redraws. The constructor reads the values once but does not
 * attach listeners.
 */
package com.zalnenor.android.min;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class PlayerOverlayPresenter {
    public final AdOverlayView view;
    /**
     * Main-looper handler used to rerun updateViews on the UI thread; unbind clears its queue.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public PlaybackProgress progress;
    public PlayerState playerState;
    public AdState adState;
    public boolean shutterVisible;
    public boolean adHasOwnUi;
    /**
     * Action whose click listener is installed on the primary surface; it starts as UNRECOGNIZED
     * so the first matching action always installs one.
     */
    public PrimaryClickAction lastPrimaryAction;
    public PlayerUiConfig config;

    public final EventConsumer<Volume> volumeListener = this::onVolumeChanged;
    public final EventConsumer<PlaybackProgress> progressListener = this::onProgressChanged;
    public final EventConsumer<PlayerState> playerStateListener = this::onPlayerStateChanged;
    public final EventConsumer<AdState> adStateListener = this::onAdStateChanged;
    public final EventConsumer<Boolean> shutterListener = this::onShutterStateChanged;
    public final EventConsumer<Boolean> adHasOwnUiListener = this::onAdHasOwnUiChanged;

    public final void onShutterStateChanged(Boolean shutterVisible) {
        this.shutterVisible = shutterVisible;
        updateViews();
    }


    public PlayerOverlayPresenter(AdOverlayView view) {
        this.view = view;

        // Checking the mute button makes the layout audible and unchecking mutes it; once bound,
        // the volume listener writes the layout's state back to the button.
        view.getBtnMute().setOnCheckedChangeListener((buttonView, isChecked) -> ((AdPlayerLayout) view).getVolume().setValue(isChecked ? Volume.AUDIBLE : Volume.MUTED));
        lastPrimaryAction = PrimaryClickAction.UNRECOGNIZED;
        // bindState runs before updateViews because the redraw dereferences adState and progress,
        // so they need values first.
        bindState();
        config = PlayerUiConfig.defaults();
        updateViews();
    }

    public final void updateViews() {
        // The reposted call reads the fields when it runs, so it draws the newest cached state.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // views may only be touched on the main thread
            handler.post(this::updateViews);
            return;
        }

        // Controls appear only while the ad state is PLAYING and the player is PLAYING or PAUSED;
        // a loading or other player state hides them.
        boolean videoIsPlaying = adState.tag == AdPlaybackState.PLAYING && EnumUtils.containsEnum(playerState, new PlayerState[]{PlayerState.PLAYING, PlayerState.PAUSED});
        // Shutter and spinner show unless the shutter flag is off, the ad is PLAYING and the
        // player isn't LOADING; for example, shutter false, ad PLAYING and player PAUSED hides
        // both.
        boolean showLoadingAnimation = !(!shutterVisible && adState.tag == AdPlaybackState.PLAYING && playerState != PlayerState.LOADING);
        view.getProgressBar().setVisibility(showLoadingAnimation && view.isShowLoadingIndicator() ? View.VISIBLE : View.GONE);
        if (showLoadingAnimation) {
            view.getShutter().setImageDrawable(view.getShutterDrawable());
            view.getShutter().setVisibility(View.VISIBLE);
        } else {
            view.getShutter().setVisibility(View.GONE);
        }
        // An ad that draws its own UI hides all the controls, after the shutter and spinner above
        // have been set.
        if (adHasOwnUi) {
            view.getCountdown().setVisibility(View.GONE);
            view.getBtnMore().setVisibility(View.GONE);
            view.getBtnMute().setVisibility(View.GONE);
            view.getSkipContainer().setVisibility(View.GONE);
            view.getPrimaryClickSurface().setVisibility(View.GONE);
            return;
        }

        if (config.showCountdown && videoIsPlaying) {
            // Example: duration 30000 and position 12500 leave 17500 ms, which formatTime shows as
            // 0 minutes and 17 seconds.
            int timeLeftMs = (progress.duration - progress.position);
            view.getCountdown().setText(formatTime(config.countdownText, timeLeftMs));
            view.getCountdown().setVisibility(View.VISIBLE);
        } else {
            view.getCountdown().setVisibility(View.GONE);
        }

        if (config.clickThroughEnabled && config.showMoreButton && videoIsPlaying) {
            view.getBtnMoreText().setText(config.moreButtonText);
            view.getBtnMoreText().setClickable(false);
            view.getBtnMore().setVisibility(View.VISIBLE);
        } else {
            view.getBtnMore().setVisibility(View.GONE);
        }

        if (config.showMuteButton && videoIsPlaying && !view.isForceHideVolumeControl()) {
            view.getBtnMute().setVisibility(View.VISIBLE);
        } else {
            view.getBtnMute().setVisibility(View.GONE);
        }

        if (config.skippable && videoIsPlaying) {
            view.getSkipContainer().setVisibility(View.VISIBLE);
            // Once the position reaches the skip offset, the button replaces the countdown text.
            if (progress.position >= config.skipOffsetMillis) {
                view.getBtnSkip().setVisibility(View.VISIBLE);
                view.getSkipText().setVisibility(View.GONE);
            } else {
                view.getBtnSkip().setVisibility(View.GONE);
                view.getSkipText().setVisibility(View.VISIBLE);

                // The extra second makes the shown count round up, capped at the offset and
                // floored at zero; for example, offset 5000 and position 1200 give min(5000, 4800)
                // = 4800, shown as 4 seconds.
                long skipTimeMillis = Math.max(0L, Math.min(config.skipOffsetMillis, (config.skipOffsetMillis - progress.position) + 1000L));
                view.getSkipText().setText(formatTime(config.skipText, skipTimeMillis));
            }
        } else {
            view.getSkipContainer().setVisibility(View.GONE);
        }

        // Clicks anywhere on the overlay are routed to the primary click surface's listener.
        view.setOnClickListener(v -> view.getPrimaryClickSurface().performClick());

        // The surface shows for click-through when click-through is enabled, or for audio toggling
        // when the volume control isn't force-hidden; otherwise it is hidden.
        if ((config.primaryClickAction == PrimaryClickAction.PrimaryClickActionClickThrough && config.clickThroughEnabled && (config.primaryClickAction == PrimaryClickAction.PrimaryClickActionClickThrough || config.showMoreButton)) || (config.primaryClickAction == PrimaryClickAction.PrimaryClickActionToggleAudibility && !view.isForceHideVolumeControl())) {
            view.getPrimaryClickSurface().setVisibility(View.VISIBLE);
            // The listener is replaced only when the action changes, so a redraw doesn't create a
            // new one each time; it forwards to the mute or more button.
            if (lastPrimaryAction != config.primaryClickAction) {
                switch (config.primaryClickAction) {
                    case PrimaryClickActionToggleAudibility:
                        view.getPrimaryClickSurface().setOnClickListener(v -> view.getBtnMute().performClick());
                        break;
                    case PrimaryClickActionClickThrough:
                        view.getPrimaryClickSurface().setOnClickListener(v -> view.getBtnMore().performClick());
                        break;
                }
                lastPrimaryAction = config.primaryClickAction;
            }
        } else {
            view.getPrimaryClickSurface().setVisibility(View.GONE);
        }
    }

    // replaces the [m] and [s] placeholders of the template with the given time
    private static String formatTime(String template, long millis) {
        // Example: 125000 ms is 125 s, giving minutes 2 and seconds 05; the modulo 3600 makes
        // minutes wrap at each full hour.
        long totalSeconds = millis / 1000L;
        long minutes = totalSeconds % 3600L / 60L;
        long seconds = totalSeconds % 60L;
        HashMap<String, String> replacements = new HashMap<>();
        replacements.put("[m]", String.format(Locale.getDefault(), "%d", minutes));
        replacements.put("[s]", String.format(Locale.getDefault(), "%02d", seconds));
        String result = template;
        for (Map.Entry<String, String> entry : replacements.entrySet()) {
            result = result.replace(entry.getKey(), entry.getValue());
        }
        return result;
    }

    public final void unbind() {
        // Passing null removes every pending callback, including reposted updateViews calls.
        handler.removeCallbacksAndMessages(null);
        ((AdPlayerLayout) view).getVolume().removeListener(volumeListener);
        ((AdPlayerLayout) view).getProgress().removeListener(progressListener);
        ((AdPlayerLayout) view).getPlayerState().removeListener(playerStateListener);
        ((AdPlayerLayout) view).getAdState().removeListener(adStateListener);
        ((AdPlayerLayout) view).getShutterState().removeListener(shutterListener);
        ((AdPlayerLayout) view).getAdHasOWnUI().removeListener(adHasOwnUiListener);
    }

    public final void bindState() {
        // Volume falls back to UNINITIALIZED, and the shutter and own-UI flag fall back to false
        // when no value is set yet.
        Volume volume = ((AdPlayerLayout) view).getVolume().getValue(Volume.UNINITIALIZED);
        view.getBtnMute().setChecked(volume.isAudible());
        progress = ((AdPlayerLayout) view).getProgress().getValue();
        playerState = ((AdPlayerLayout) view).getPlayerState().getValue();
        adState = ((AdPlayerLayout) view).getAdState().getValue();
        shutterVisible = ((AdPlayerLayout) view).getShutterState().getValue(false);
        adHasOwnUi = (Boolean) ((AdPlayerLayout) view).getAdHasOWnUI().getOrDefault(false);
    }

    public final void bind() {
        ((AdPlayerLayout) view).getVolume().addListener(volumeListener);
        ((AdPlayerLayout) view).getProgress().addListener(progressListener);
        ((AdPlayerLayout) view).getPlayerState().addListener(playerStateListener);
        ((AdPlayerLayout) view).getAdState().addListener(adStateListener);
        ((AdPlayerLayout) view).getShutterState().addListener(shutterListener);
        ((AdPlayerLayout) view).getAdHasOWnUI().addListener(adHasOwnUiListener);

        // Values are reread after attaching, so changes made while unbound are picked up.
        bindState();
        updateViews();
    }

    public final void onVolumeChanged(Volume volume) {
        view.getBtnMute().setChecked(volume.isAudible());
    }

    public final void onProgressChanged(PlaybackProgress progress) {
        this.progress = progress;

        // for each icon, set and/or update its visibility
        ViewGroup iconContainer = view.getAdIconContainer();
        // An icon shows, and its tracker runs, while the video has a positive duration and the
        // position lies from offset to offset plus duration. A duration of -1 means no end, and a
        // negative offset counts as 0. For example, offset 2000 and duration 3000 show the icon
        // from 2000 to 5000 ms.
        for (int i = 0; i < iconContainer.getChildCount(); i++) {
            View child = iconContainer.getChildAt(i);
            if (child instanceof IconImageView) {
                IconImageView icon = (IconImageView) child;
                int duration = progress.duration;
                int position = progress.position;
                long iconOffset = Math.max(0L, ((IconModel) icon.model).offset);
                long iconDuration = ((IconModel) icon.model).duration;
                if (duration > 0 && position >= iconOffset && (iconDuration == -1L || position <= iconDuration + iconOffset)) {
                    ClickTracker tracker = icon.clickHandler;
                    tracker.runner.execute(tracker.runnable);
                    icon.setVisibility(View.VISIBLE);
                } else {
                    icon.setVisibility(View.GONE);
                }
            }
        }

        updateViews();
    }

    public final void onPlayerStateChanged(PlayerState playerState) {
        this.playerState = playerState;
        updateViews();
    }

    public final void onAdStateChanged(AdState adState) {
        this.adState = adState;
        updateViews();
    }

    public final void onAdHasOwnUiChanged(Boolean adHasOwnUi) {
        this.adHasOwnUi = adHasOwnUi;
        updateViews();
    }
}
