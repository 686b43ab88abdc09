/*
 * Protocol buffer lite builder for Models$UserSync, seeded from its default instance and declaring
 * no setters of its own.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models$UserSync;
import com.google.protobuf.GeneratedMessageLite;

public final class UserSyncBuilder extends GeneratedMessageLite.Builder implements UserSyncOrBuilder {
    public UserSyncBuilder() {
        super(Models$UserSync.DEFAULT_INSTANCE);
    }
}
