/*
 * Protobuf-lite builder for an Auth$AuthorizationHeader that starts from the default instance and
 * offers chainable setters for nonce, signature, publisher id and timestamp.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Auth$AuthorizationHeader;
import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class AuthorizationHeaderBuilder
  extends GeneratedMessageLite.Builder
  implements MessageLiteOrBuilder
{
  public AuthorizationHeaderBuilder()
  {
    super(Auth$AuthorizationHeader.DEFAULT_INSTANCE);
  }
  
  public final AuthorizationHeaderBuilder setNonce(ByteString value)
  {
    // copyOnWrite must run before the instance is touched, so the builder mutates its own copy and
    // never changes a message it has already built.
    copyOnWrite();
    ((Auth$AuthorizationHeader)this.instance).setNonce(value);
    return this;
  }
  
  public final AuthorizationHeaderBuilder setSignature(ByteString value)
  {
    copyOnWrite();
    ((Auth$AuthorizationHeader)this.instance).setSignature(value);
    return this;
  }
  
  public final AuthorizationHeaderBuilder setPublisherId(String value)
  {
    copyOnWrite();
    ((Auth$AuthorizationHeader)this.instance).setPublisherId(value);
    return this;
  }
  
  public final AuthorizationHeaderBuilder setTimestamp(long value)
  {
    copyOnWrite();
    ((Auth$AuthorizationHeader)this.instance).setTimestamp(value);
    return this;
  }
}
