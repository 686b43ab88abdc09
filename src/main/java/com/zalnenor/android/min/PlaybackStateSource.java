/*
 * Groups the player's observable state values together with its audio-mode controller for volume.
 */
package com.zalnenor.android.min;

/**
 * Source of the player's state observables.
 */
public interface PlaybackStateSource {
  Observable getAdHasOWnUI();

  ObservableValue<TagLoadResult> getAdState();

  Observable getPlayerState();

  Observable getProgress();

  Observable getShutterState();

  AudioModeController getVolume();
}
