/*
 * Holds one shared MapEntryLite default instance for protobuf-lite maps whose keys and values are
 * both strings.
 */
package com.zalnenor.android.min;

import com.google.protobuf.MapEntryLite;
import com.google.protobuf.WireFormat;

public abstract class ProtoDefaults {
  /**
   * An empty entry for a string-to-string map.
   */
  public static final MapEntryLite<String, String> EMPTY_STRING_ENTRY =
      MapEntryLite.newDefaultInstance(
          WireFormat.FieldType.STRING, "",
          WireFormat.FieldType.STRING, ""
      );

}
