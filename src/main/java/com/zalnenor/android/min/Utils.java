/*
 * Small helpers for null checks, defaults and conditional calls.
 */
package com.zalnenor.android.min;

public abstract class Utils {
  public static final Executor noOp = (c) -> {};
  public static final Executor direct = (c) -> c.run();

  public static <T> T requireNonNull(T object) {
    if (object == null) throw new IllegalArgumentException("argument is null");

    return object;
  }

  public static <T, R> R mapOr(
      T value, ErrorMessageFunction<T, R> transform, R defaultValue) {
    if (value == null) return defaultValue;

    return transform.apply(value);
  }

  /**
   * Returns noOp when the consumer ran and direct otherwise, so a following accept(r) runs r only
   * when value was null.
   */
  public static <T> Executor ifNonNull(EventConsumer<T> whenNonNull, T value) {
    if (value != null) {
      whenNonNull.accept(value);
      return noOp;
    } else {
      return direct;
    }
  }
}
