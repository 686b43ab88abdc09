/*
 * Pure functions that turn the last playback state, the ad's config, the audio state and view
 * visibility into the bit flags read by AdBehaviour.applyBehaviourFlags. Each method handles one
 * lifecycle moment: a state change, the view appearing, going to the background, or resuming.
 * Several results use the ad's resume timeout: once the start time plus the timeout has passed,
 * flag 1024 is returned instead of the usual action. None of the methods changes any state, apart
 * from logging in viewAppearedFlags.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models$TagConfig;

public final class BehaviourFlags {
    /**
     * Returns 0 unless the ad is playing. Otherwise it returns the resume flags, plus mute (4)
     * when state is 1 and the config's audio mode is neither audible nor retain-audible.
     */
    public static int computeFlags(int state, TagLoadResult lastPlaybackState, AudioModeController audioState, AdViewLayout view, AdRequestContext advertisement, long starttime) {
        if (lastPlaybackState != null && lastPlaybackState.status == PlaybackStatus.PLAYING) {
            Models$TagConfig config = advertisement == null ? null : advertisement.getTagResponse().getTag().getConfig();

            boolean backgrounded = state == 1;
            int muteFlags = (backgrounded && config != null && !EnumUtils.containsEnum(config.getAudioMode(), new AudioMode[]{AudioMode.AudioModeAudible, AudioMode.AudioModeRetainAudible}))
                    ? 4
                    : 0;

            return resumeFlags(audioState, view, advertisement, starttime) | muteFlags;
        } else
            return 0;
    }

    /**
     * Chooses by PlaybackStatus ordinal; a null state or an ordinal not handled below gives 256,
     * so the display configuration is only reapplied.
     */
    public static int viewAppearedFlags(TagLoadResult lastPlaybackState, AdRequestContext advertisement, long starttime) {
        if (lastPlaybackState != null) {
            switch (lastPlaybackState.status.ordinal()) {
                case 1:
                    Logger2.log("AdBehaviour", "view appeared in state 2");
                    return 256;
                // Starts at 256 and ends with reset (2) added. A ContinueFlush background mode
                // returns 32 alone, and an expired resume timeout returns 1024 alone. Audio reset
                // mode ordinal 1 adds audible (8) and ordinal 2 adds muted (4); for example
                // ordinal 1 gives 264|2 = 266.
                case 3:
                    Logger2.log("AdBehaviour", "view appeared in state 1");
                    int flags = 256;
                    if (advertisement != null) {
                        if (advertisement.getTagResponse().getTag().getConfig().getBackgroundMode() == BackgroundMode.BackgroundModeContinueFlush)
                            return 32;
                        int maxTime = advertisement.getTagResponse().getTag().getResumeTimeout();
                        // Example: starttime 1000, timeout 500, now 1600 gives 1500 < 1600, so the
                        // timeout has expired. A starttime of -1 or a timeout of 0 or less never
                        // expires.
                        if (starttime != -1 && maxTime > 0 && starttime + maxTime < System.currentTimeMillis())
                            return 1024;
                        switch (advertisement.getTagResponse().getTag().getConfig().getAudioResetMode().ordinal()) {
                            case 1:
                                flags = 264;
                                break;
                            case 2:
                                flags = 260;
                                break;
                        }
                    }
                    return flags | 2;
                // With an ad this returns 272 (display configuration plus start playback); without
                // one, control leaves the switch and reaches the final return of 256.
                case 2:
                    if (advertisement != null) {
                        Logger2.log("AdBehaviour", "view appeared in state 3");
                        return 272;
                    }
            }
        }
        return 256;
    }

    /**
     * Every result includes 128, which resets viewability. Flush adds deactivate (160). Pause,
     * audible-only while muted, and viewable-only while not visible all add release (129). A
     * continuing mode whose audio reset mode is muted adds mute (132).
     */
    public static int backgroundFlags(TagLoadResult lastPlaybackState, AudioModeController audioState, AdRequestContext advertisement) {
        if (lastPlaybackState != null && lastPlaybackState.status == PlaybackStatus.PLAYING && advertisement != null) {
            BackgroundMode backgroundMode = advertisement.getTagResponse().getTag().getConfig().getBackgroundMode();
            AudioState enableAudio = (AudioState) audioState.state.get();

            if (backgroundMode == BackgroundMode.BackgroundModeFlush)
                return 160;
            // For ContinueIfViewable, fromCache is the visibility flag that onViewabilityChanged
            // writes.
            if (backgroundMode == BackgroundMode.BackgroundModePause || (backgroundMode == BackgroundMode.BackgroundModeContinueIfAudible && enableAudio == AudioState.MUTED) ||
                    (backgroundMode == BackgroundMode.BackgroundModeContinueIfViewable && !lastPlaybackState.fromCache))
                return 129;
            if ((backgroundMode == BackgroundMode.BackgroundModeContinue || backgroundMode == BackgroundMode.BackgroundModeContinueFlush || (backgroundMode == BackgroundMode.BackgroundModeContinueIfAudible && enableAudio == AudioState.AUDIBLE)) && advertisement.getTagResponse().getTag().getConfig().getAudioResetMode() == AudioResetMode.AudioResetModeMuted)
                return 132;
        }
        return 128;
    }

    public static boolean isViewable(AdViewLayout view, AdRequestContext advertisement) {
        // Without an ad the view must be 100% visible to count as viewable.
        float requiredVisibility = advertisement == null ? 100 : advertisement.getTagResponse().getTag().getConfig().getViewabilityAreaPercentage();
        return view.getVisibleAreaPercentage() >= requiredVisibility;
    }

    /**
     * A view that is not visible still counts as visible when the background mode is Continue, or
     * ContinueIfAudible while the audio is audible.
     */
    public static int resumeFlags(AudioModeController audioState, AdViewLayout view, AdRequestContext advertisement, long starttime) {
        boolean visible = view != null && isViewable(view, advertisement);
        if (!visible && advertisement != null) {
            BackgroundMode backgroundMode = advertisement.getTagResponse().getTag().getConfig().getBackgroundMode();
            AudioState enableAudio = (AudioState) audioState.state.get();
            visible = backgroundMode == BackgroundMode.BackgroundModeContinue || (backgroundMode == BackgroundMode.BackgroundModeContinueIfAudible && enableAudio == AudioState.AUDIBLE);
        }

        if (visible) {
            // Visible with no ad gives deactivate (32). With an ad it gives 1024 once the resume
            // timeout has expired, otherwise reset (2). Not visible gives 0.
            if (advertisement == null)
                return 32;
            else {
                int maxTime = advertisement.getTagResponse().getTag().getResumeTimeout();
                return starttime != -1 && maxTime > 0 && starttime + maxTime < System.currentTimeMillis()
                        ? 1024
                        : 2;
            }
        } else
            return 0;
    }


}
