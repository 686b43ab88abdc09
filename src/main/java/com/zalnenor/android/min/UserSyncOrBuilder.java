/*
 * Marker interface over MessageLiteOrBuilder that adds no methods.
 */
package com.zalnenor.android.min;

import com.google.protobuf.MessageLiteOrBuilder;

public interface UserSyncOrBuilder extends MessageLiteOrBuilder {
}
