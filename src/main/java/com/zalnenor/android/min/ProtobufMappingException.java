/*
 * Checked exception that wraps the cause of a failed protobuf mapping and always reports one fixed
 * message.
 */
package com.zalnenor.android.min;

public final class ProtobufMappingException extends Exception {
  public ProtobufMappingException(final Throwable exception) {
    super(exception);
  }

  @Override
  public String getMessage() {
    return "cannot map protobuf model to object";
  }
}
