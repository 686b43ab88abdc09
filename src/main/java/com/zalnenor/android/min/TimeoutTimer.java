/*
 * Starts a java.util.Timer at construction that runs a TimeoutTask holding this instance 5000 ms
 * later; onTimeout is the runnable kept for that task.
 */
package com.zalnenor.android.min;

import java.util.Timer;

public final class TimeoutTimer {
    public final Runnable onTimeout;
    public final Timer timer;

    public TimeoutTimer(Runnable runnable) {
        this.onTimeout = runnable;
        Timer timer = new Timer();
        this.timer = timer;
        // The delay is fixed at 5000 ms and counts from construction; the task runs once, on the
        // timer's own background thread.
        timer.schedule(new TimeoutTask(this), 5000L);
    }
}
