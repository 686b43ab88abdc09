/*
 * Protobuf-lite builder for an Auth$EncryptedRequestEnvelope with chainable setters for nonce,
 * payload and timestamp.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Auth$EncryptedRequestEnvelope;
import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class EncryptedRequestBuilder
  extends GeneratedMessageLite.Builder
  implements MessageLiteOrBuilder
{
  public EncryptedRequestBuilder()
  {
    super(Auth$EncryptedRequestEnvelope.DEFAULT_INSTANCE);
  }
  
  public final EncryptedRequestBuilder setNonce(ByteString value)
  {
    // Each setter copies on write first, so the builder never changes a message it has already
    // built.
    copyOnWrite();
    ((Auth$EncryptedRequestEnvelope)this.instance).setNonce(value);
    return this;
  }
  
  public final EncryptedRequestBuilder setPayload(ByteString value)
  {
    copyOnWrite();
    ((Auth$EncryptedRequestEnvelope)this.instance).setPayload(value);
    return this;
  }
  
  public final EncryptedRequestBuilder setTimestamp(long value)
  {
    copyOnWrite();
    ((Auth$EncryptedRequestEnvelope)this.instance).setTimestamp(value);
    return this;
  }
}
