/*
 * Takes a Runnable; Utils offers run-now and ignore variants.
 */
package com.zalnenor.android.min;

public interface Executor {
  void accept(Runnable command);
}
