/*
 * Protobuf-lite builder for the web config response, seeded from the message's default instance,
 * so fields left unset keep their default values.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Configs$GetWebConfigResponse;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class GetWebConfigResponseBuilder extends GeneratedMessageLite.Builder<Configs$GetWebConfigResponse, GetWebConfigResponseBuilder> implements MessageLiteOrBuilder {
    public GetWebConfigResponseBuilder() {
        super(Configs$GetWebConfigResponse.DEFAULT_INSTANCE);
    }
}
