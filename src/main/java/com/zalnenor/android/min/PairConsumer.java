/*
 * Callback taking two values; RequestQueue uses it for context plus completion.
 */
package com.zalnenor.android.min;

public interface PairConsumer<T1, T2> {
  void accept(T1 a, T2 b);
}
