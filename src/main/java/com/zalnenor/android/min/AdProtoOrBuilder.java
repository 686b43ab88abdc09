/*
 * Marker interface that extends protobuf's MessageLiteOrBuilder and adds no members.
 */
package com.zalnenor.android.min;

import com.google.protobuf.MessageLiteOrBuilder;

public interface AdProtoOrBuilder extends MessageLiteOrBuilder {
}
