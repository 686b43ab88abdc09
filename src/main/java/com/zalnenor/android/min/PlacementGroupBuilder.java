/*
 * Protobuf-lite builder for PlacementGroup messages, started from the message's default instance,
 * so every field begins at its default value.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models$PlacementGroup;
import com.google.protobuf.GeneratedMessageLite;

public final class PlacementGroupBuilder extends GeneratedMessageLite.Builder<Models$PlacementGroup, PlacementGroupBuilder> implements
        PlacementGroupOrBuilder {
    public PlacementGroupBuilder() {
        super(Models$PlacementGroup.DEFAULT_INSTANCE);
    }
}
