package com.zalnenor.android.min;

/** Ad state that starts out idle. */
public final class IdleAdState extends ObservableValue<TagLoadResult> {
  public static IdleAdState idleInstance;

  public IdleAdState() {
    // The initial state is IDLE with the flag false.
    super(new TagLoadResult(PlaybackStatus.IDLE, false));
  }

}
