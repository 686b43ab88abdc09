/*
 * Protobuf-lite builder for WebEvent messages, created from the message's default instance so
 * every field starts at its default.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models$WebEvent;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class WebEventBuilder
        extends GeneratedMessageLite.Builder<Models$WebEvent, WebEventBuilder>
        implements MessageLiteOrBuilder {
  public WebEventBuilder() {
    super(Models$WebEvent.DEFAULT_INSTANCE);
  }
}
