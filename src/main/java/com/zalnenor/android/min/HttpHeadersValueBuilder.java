/*
 * Builds a Models$HttpHeadersValue protobuf message, starting from its default instance.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models$HttpHeadersValue;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.Collection;

public final class HttpHeadersValueBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {

    public HttpHeadersValueBuilder() {
        super(Models$HttpHeadersValue.DEFAULT_INSTANCE);
    }

    public final void addAllValues(Collection values) {
        // copyOnWrite runs before the change so that a message already returned by build() is not
        // altered.
        this.copyOnWrite();
        ((Models$HttpHeadersValue) this.instance).addAllValues(values);
    }
}
