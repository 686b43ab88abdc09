/*
 * Keeps the current AudioState as an observable value, starting at UNINITIALIZED, and updates it
 * from the audio mode in an ad tag's config.
 */
package com.zalnenor.android.min;

public class AudioModeController extends ObservableValue {
    public AudioModeController() {
        super(AudioState.UNINITIALIZED);
    }

    /**
     * Audible and Muted set the state unconditionally. With RetainMuted after an earlier AUDIBLE,
     * the state stays AUDIBLE. Any other mode leaves the state unchanged.
     */
    public final synchronized void applyTagAudioMode(final AdRequestContext context) {
        final AudioMode tagConfigAudioMode = context.getTagResponse().getTag().getConfig().getAudioMode();
        final boolean audioUninitialized = value.get() == AudioState.UNINITIALIZED;

        // The retain modes only apply while no audio state has been set yet.
        if (tagConfigAudioMode == AudioMode.AudioModeAudible
                || tagConfigAudioMode == AudioMode.AudioModeRetainAudible && audioUninitialized) {
            setAudioState(AudioState.AUDIBLE);
        } else if (tagConfigAudioMode == AudioMode.AudioModeMuted
                || tagConfigAudioMode == AudioMode.AudioModeRetainMuted && audioUninitialized) {
            setAudioState(AudioState.MUTED);
        }
    }

    @Override
    public final void setValue(final Object state) {
        // The cast makes a value that is not an AudioState fail with ClassCastException before it
        // reaches the observable.
        super.setValue((AudioState) state);
    }

    public final void setAudioState(final AudioState state) {
        super.setValue(state);
    }
}
