package com.zalnenor.android.min;

import android.os.Handler;

/** Countdown timer without passed time. */
public final class CountdownTimer {
	public final Runnable onFinish;
	public final Runnable onTick;
	public final Handler handler;
	public TimeoutTimer timer;
	public int count;

	public CountdownTimer(final Runnable onFinish,
						  final Runnable onTick,
						  final Handler handler) {
		this.onFinish = onFinish;
		this.onTick = onTick;
		this.handler = handler;
		createTimer();
	}

	public final void cancel() {
		timer.timer.cancel();
		// Just put it way outside the range.
		count = Integer.MAX_VALUE;
	}

	/**
	 * Runs on the timer's thread. Callbacks are posted to the handler.
	 */
	public final void tick() {
		count++;

		// Check if last.
		if (count >= 1) {
			handler.post(onFinish);
		} else {
			handler.post(onTick);
			// Keep running.
			createTimer();
		}
	}

	public final void createTimer() {
		timer = new TimeoutTimer(this::tick);
	}
}
