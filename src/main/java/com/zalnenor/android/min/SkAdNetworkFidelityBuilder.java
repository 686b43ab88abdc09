/*
 * Builder for the SkAdNetworkFidelity protobuf message, starting from its default instance as lite
 * protobuf builders require.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models$SkAdNetworkFidelity;
import com.google.protobuf.GeneratedMessageLite;

public final class SkAdNetworkFidelityBuilder extends GeneratedMessageLite.Builder implements SkAdNetworkFidelityOrBuilder {
    public SkAdNetworkFidelityBuilder() {
        super(Models$SkAdNetworkFidelity.DEFAULT_INSTANCE);
    }
}
