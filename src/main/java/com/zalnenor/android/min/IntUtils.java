package com.zalnenor.android.min;

/**
 * Checked int algorithms.
 */
public abstract class IntUtils {
	/** Subtracts 1 from the value.
	 * @throws NullPointerException if the value is zero.
	 */
	public static int decrementNonZero(int a) {
		if (a == 0) {
			throw new NullPointerException();
		}
		return a - 1;
	}
}
