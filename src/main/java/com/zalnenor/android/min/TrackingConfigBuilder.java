/*
 * Protobuf-lite builder that starts from the default TrackingConfig instance; its building and
 * copy methods come from GeneratedMessageLite.Builder.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models$TrackingConfig;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/** Builder for {@link Models$TrackingConfig}. */
public final class TrackingConfigBuilder extends GeneratedMessageLite.Builder
    implements MessageLiteOrBuilder {
  public TrackingConfigBuilder() {
    super(Models$TrackingConfig.DEFAULT_INSTANCE);
  }
}
