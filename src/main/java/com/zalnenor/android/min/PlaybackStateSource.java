package com.zalnenor.android.min;

/**
 * Source of the player's state observables.
 */
public interface PlaybackStateSource {
  ObservableValue2 getAdHasOWnUI();

  /**
   * The ad state is the only source typed with TagLoadResult.
   */
  ObservableValue<TagLoadResult> getAdState();

  ObservableValue2 getPlayerState();

  ObservableValue2 getProgress();

  ObservableValue2 getShutterState();

  AudioModeController getVolume();
}
