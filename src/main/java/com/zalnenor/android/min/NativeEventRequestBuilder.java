/*
 * Protobuf lite builder for CreateNativeEventRequest; setting the event is its only setter.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Events$CreateNativeEventRequest;
import com.zalnenor.proto.Models$NativeEvent;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class NativeEventRequestBuilder extends
        GeneratedMessageLite.Builder<Events$CreateNativeEventRequest, NativeEventRequestBuilder>
        implements MessageLiteOrBuilder {
    public NativeEventRequestBuilder() {
        super(Events$CreateNativeEventRequest.DEFAULT_INSTANCE);
    }

    public final NativeEventRequestBuilder setEvent(Models$NativeEvent event) {
        // copyOnWrite must run first so that a request already built from this builder is not
        // changed by the write.
        copyOnWrite();
        Events$CreateNativeEventRequest.access$100((Events$CreateNativeEventRequest) instance, event);
        return this;
    }

}
