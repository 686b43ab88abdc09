/*
 * Holds either a possibly null value or a non-null error, never both, with value-based equality, a
 * matching hash and a readable string form.
 */
package com.zalnenor.android.min;

import androidx.annotation.Nullable;

public final class Result {
  // optional error
  public final Throwable error;
  // optional value
  public final Object value;

  public Result(Object value) {
    this.value = value;
    this.error = null;
  }

  /**
   * Rejecting null keeps every error Result distinguishable from a value Result.
   */
  public Result(Throwable t) {
    if (t == null) {
      throw new IllegalArgumentException("error must not be null");
    }

    this.error = t;
    this.value = null;
  }

  @Override
  public final boolean equals(@Nullable Object obj) {
    if (this == obj) return true;

    if (obj == null || getClass() != obj.getClass()) return false;

    Result other = (Result) obj;

    if (error != null ? !error.equals(other.error) : other.error != null) return false;

    return value != null ? value.equals(other.value) : other.value == null;
  }

  @Override
  public final int hashCode() {
    // Combines as errorHash * 31 + valueHash; for example, a value with hash 7 gives 7, and an
    // error with hash 2 gives 62.
    int i = (error != null ? error.hashCode() : 0) * 31;
    return value != null ? value.hashCode() + i : i;
  }

  @Override
  public final String toString() {
    // The error form wins; a value Result holding null prints as "Result: null".
    if (this.error != null) {
      return "Error Result: " + this.error.toString();
    } else if (value != null) {
      return "Result: " + value.getClass().getSimpleName() + ": " + value.toString();
    } else {
      return "Result: null";
    }
  }
}
