/*
 * Protobuf-lite builder for the SkAdNetwork response message, started from the default instance,
 * so unset fields keep their defaults.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models$SkAdNetworkResponse;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class SkAdNetworkResponseBuilder extends GeneratedMessageLite.Builder<Models$SkAdNetworkResponse, SkAdNetworkResponseBuilder> implements MessageLiteOrBuilder {
    public SkAdNetworkResponseBuilder() {
        super(Models$SkAdNetworkResponse.DEFAULT_INSTANCE);
    }
}
