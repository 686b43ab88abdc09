/*
 * Marker interface for placement-group messages and builders; it adds no members.
 */
package com.zalnenor.android.min;

import com.google.protobuf.MessageLiteOrBuilder;

public interface PlacementGroupOrBuilder extends MessageLiteOrBuilder {
}
