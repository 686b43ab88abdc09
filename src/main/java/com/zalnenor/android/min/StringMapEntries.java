/*
 * Default map-entry descriptor for protobuf lite map fields with string keys and string values,
 * both defaulting to the empty string.
 */
package com.zalnenor.android.min;

import com.google.protobuf.MapEntryLite;
import com.google.protobuf.WireFormat;

/**
 * A {@link MapEntryLite} for string-to-string mappings.
 */
public abstract class StringMapEntries {
  public static final MapEntryLite stringEntry =
      MapEntryLite.newDefaultInstance(
          WireFormat.FieldType.STRING, "", WireFormat.FieldType.STRING, "");
}
