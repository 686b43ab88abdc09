/*
 * Protobuf lite builder for CreateWebEventRequest that starts from the default instance and adds
 * nothing beyond the inherited builder methods.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Events$CreateWebEventRequest;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class WebEventRequestBuilder extends
        GeneratedMessageLite.Builder<Events$CreateWebEventRequest, WebEventRequestBuilder> implements
        MessageLiteOrBuilder {
    public WebEventRequestBuilder() {
        super(Events$CreateWebEventRequest.DEFAULT_INSTANCE);
    }

 }
