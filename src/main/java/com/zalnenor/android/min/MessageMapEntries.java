package com.zalnenor.android.min;

import com.zalnenor.proto.Models$HttpHeadersValue;
import com.google.protobuf.MapEntryLite;
import com.google.protobuf.WireFormat;

/**
 * A {@link MapEntryLite} for mappings from strings to {@code HttpHeadersValue} messages.
 */
public abstract class MessageMapEntries {
  /**
   * Prototype entry for protobuf map fields from string keys to HttpHeadersValue messages,
   * defaulting to the empty message.
   */
  public static final MapEntryLite messageEntry =
      MapEntryLite.newDefaultInstance(
          WireFormat.FieldType.STRING, "",
          WireFormat.FieldType.MESSAGE, Models$HttpHeadersValue.getDefaultInstance());
}
