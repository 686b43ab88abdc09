/*
 * Protobuf-lite builder for Auth$EncryptedResponseEnvelope, seeded with the default instance and
 * adding no setters of its own.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Auth$EncryptedResponseEnvelope;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class EncryptedResponseBuilder
  extends GeneratedMessageLite.Builder
  implements MessageLiteOrBuilder
{
  public EncryptedResponseBuilder()
  {
    super(Auth$EncryptedResponseEnvelope.DEFAULT_INSTANCE);
  }
}
