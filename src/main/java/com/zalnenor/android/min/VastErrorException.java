/*
 * VAST exception whose error code is chosen by the thrower; its message starts with a fixed
 * prefix.
 */
package com.zalnenor.android.min;

public final class VastErrorException extends VastException {
  public final int errorCode;

  public VastErrorException(String s, int errorCode) {
    super("invalid vast: ".concat(s), null);
    this.errorCode = errorCode;
  }

  @Override
  public final int getErrorCode() {
    return errorCode;
  }
}
