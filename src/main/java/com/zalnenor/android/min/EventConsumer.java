package com.zalnenor.android.min;

/**
 * Accepts a single input argument and returns no result.
 */
public interface EventConsumer<T> {

    /**
     * Performs this operation on the given argument.
     *
     * @param t the input argument
     */
    void accept(T t);

}
