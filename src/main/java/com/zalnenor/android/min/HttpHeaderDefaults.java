/*
 * Default protobuf lite map entry for string keys mapped to HttpHeadersValue messages, with the
 * type defaults as the default key and value.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models$HttpHeadersValue;
import com.google.protobuf.MapEntryLite;
import com.google.protobuf.WireFormat;

public abstract class HttpHeaderDefaults {
    public static final MapEntryLite<String, Models$HttpHeadersValue> headerEntry = MapEntryLite
            .newDefaultInstance(WireFormat.FieldType.STRING, "", WireFormat.FieldType.MESSAGE, Models$HttpHeadersValue.getDefaultInstance());
}
