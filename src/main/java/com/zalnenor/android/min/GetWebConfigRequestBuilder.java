/*
 * Builder for the web config request protobuf message, starting from the message's default
 * instance as lite protobuf builders require.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Configs$GetWebConfigRequest;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class GetWebConfigRequestBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
    public GetWebConfigRequestBuilder() {
        super(Configs$GetWebConfigRequest.DEFAULT_INSTANCE);
    }
}
