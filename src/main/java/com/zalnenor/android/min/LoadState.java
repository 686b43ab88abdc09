package com.zalnenor.android.min;

/**
 * Load progress of an item.
 */
public enum LoadState {
	Uninitialized,
	Loaded,
	Completed
}
