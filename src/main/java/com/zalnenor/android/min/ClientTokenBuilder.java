/*
 * Protobuf-lite builder for Auth$ClientToken, seeded with the default instance and adding no
 * setters of its own.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Auth$ClientToken;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class ClientTokenBuilder
  extends GeneratedMessageLite.Builder
  implements MessageLiteOrBuilder
{
  public ClientTokenBuilder()
  {
    super(Auth$ClientToken.DEFAULT_INSTANCE);
  }
}
