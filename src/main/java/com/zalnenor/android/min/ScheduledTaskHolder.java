package com.zalnenor.android.min;

/**
 * Holds one task reference.
 */
public final class ScheduledTaskHolder {
	public final AdBase task;

	public ScheduledTaskHolder(AdBase task) {
		this.task = task;
	}
}
