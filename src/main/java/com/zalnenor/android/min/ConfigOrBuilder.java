/*
 * Empty interface that only inherits the protobuf-lite MessageLiteOrBuilder contract.
 */
package com.zalnenor.android.min;

import com.google.protobuf.MessageLiteOrBuilder;

public interface ConfigOrBuilder extends MessageLiteOrBuilder {
}
