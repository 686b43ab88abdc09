package com.zalnenor.android.min;

/**
 * Accepts a single input argument and returns no result.
 */
public interface EventConsumer {

    /**
     * Performs this operation on the given argument.
     *
     * @param t the input argument
     */
    void accept(Object t);

}
