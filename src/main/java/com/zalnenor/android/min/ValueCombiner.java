package com.zalnenor.android.min;

/**
 * A function that accepts two arguments and produces a result.
 */
public interface ValueCombiner {

	/**
	 * Applies this function to the given arguments.
	 *
	 * @param t the first function argument
	 * @param u the second function argument
	 * @return the function result
	 */
	Object apply(Object t, Object u);
}
