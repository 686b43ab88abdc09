package com.zalnenor.android.min;

/**
 * The playback state of media.
 */
public enum PlayerStatus {
    /**
     * Player has just been set up
     */
    INITIALIZED,
    /**
     * Player has been released
     */
    RELEASED,
    /**
     * Player is loading media
     */
    LOADING,
    /**
     * Player is ready to start
     */
    READY,
    /**
     * Player is playing
     */
    PLAYING,
    /**
     * Player is paused
     */
    PAUSED,
    /**
     * Player is stopped
     */
    STOPPED,
    /**
     * Player finished playing
     */
    COMPLETED
}
