/*
 * Parses and compares dotted numeric versions. The string constructor keeps only the parts that
 * parse as int, and the int constructor copies its array. compareSegments zero-pads a copy of the
 * shorter array, and compareTo, equals and hashCode all agree with that padded view.
 */
package com.zalnenor.android.min;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;

/**
 * Dotted numeric version. Comparison pads the shorter version with zeros, so "1.2" equals "1.2.0".
 */
public final class Version implements Comparable {
  public final int[] segments;

  /**
   * Returns the difference at the first unequal segment, so only its sign has meaning: [1, 2]
   * against [1, 2, 5] pads the left to [1, 2, 0] and returns -5. Neither version's array changes,
   * because padding works on copies.
   */
  public final int compareSegments(Version version) {
    int [] left = segments;
    int [] right = version.segments;
    if (left.length != right.length) {
      if (left.length > right.length) {
        right = Arrays.copyOf(right, left.length);
      } else {
        left = Arrays.copyOf(left, right.length);
      }
    }

    for (int i = 0; i < left.length; i++) {
      int diff = left[i] - right[i];
      if (diff != 0) return diff;
    }

    return 0;
  }

  public Version(@NonNull String versionString) {
    versionString = versionString.trim();
    // An empty or blank string has no segments and compares equal to "0".
    int [] segments = new int[versionString.length() == 0 ? 0 : versionString.split("\\.").length];
    int segmentCount = 0;
    // Unparsable parts are dropped and later numbers shift left, leaving zeros at the end. For
    // example, "1.x.3" becomes [1, 3, 0].
    for (int i = 0; i < segments.length; i++) {
      try {
        // Only the whole string is trimmed, so a part such as " 2" fails to parse and is dropped;
        // split also drops trailing empty parts, so "1.2." has two segments.
        segments[segmentCount] = Integer.parseInt(versionString.split("\\.")[i]);
        segmentCount++;
      } catch (NumberFormatException ignored) {}
    }
    this.segments = Arrays.copyOf(segments, segments.length);
  }

  @Override
  public final int compareTo(@NonNull Object o) {
    // Any argument that is not a Version throws ClassCastException.
    return compareSegments((Version) o);
  }

  @Override
  public final boolean equals(@Nullable Object o) {
    return this == o
        || o != null
        && Version.class == o.getClass()
        && compareSegments((Version) o) == 0;
  }

  @Override
  public final int hashCode() {
    // Trailing zeros are left out, so versions that are equal ("1.2" and "1.2.0") hash alike.
    int length = segments.length;
    while (length > 0 && segments[length - 1] == 0) {
      length--;
    }
    return Arrays.hashCode(Arrays.copyOf(segments, length));
  }

  @NonNull
  @Override
  public final String toString() {
    return "Version{version=" + Arrays.toString(segments) + "}";
  }

  /**
   * Copied so later changes to the caller's array don't affect this version.
   */
  public Version(int... segments) {
    this.segments = Arrays.copyOf(segments, segments.length);
  }
}
