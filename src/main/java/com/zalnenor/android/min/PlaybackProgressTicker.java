/*
 * Each run, while the player is PLAYING, reads the video width and height and tells the player the
 * size is known. It then stores the size in the player's videoSize on the main thread.
 */
package com.zalnenor.android.min;

import android.os.Handler;
import android.os.Looper;

public final class PlaybackProgressTicker implements Runnable {
    public final AdPlayer player;

    public PlaybackProgressTicker(AdPlayer player) {
        this.player = player;
    }

    public final void onProgress(int width, int height) {
        this.player.videoSize.setValue(new Size(width, height));
    }

    @Override
    public final void run() {
        if (PlayerStatus.PLAYING == player.playerState.value.get()) {
            int width;
            int height;
            try {
                width = this.player.getVideoWidth();
                height = player.getVideoHeight();
                // An unreported size or a failing call ends this run without notifying the player.
                if (width == 0 || height <= 0) {
                    return;
                }
            } catch (Exception e) {
                return;
            }

            // Called on the running thread, so it can happen before a posted videoSize update.
            this.player.onVideoSizeKnown();

            Runnable runnable = () -> {
                this.onProgress(width, height);
            };
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                (new Handler(Looper.getMainLooper())).post(runnable);
            }
        }

    }
}
