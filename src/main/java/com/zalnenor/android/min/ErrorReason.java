/*
 * Protobuf-style enum of error reasons keyed by number, with a lookup from number to constant.
 */
package com.zalnenor.android.min;

import com.google.protobuf.Internal;

/**
 * Known error reasons.
 */
public enum ErrorReason
    implements Internal.EnumLite {
  ErrorReasonUnknown(0),
  ErrorReasonAndroidSpecific(1),
  ErrorReasonBackendSpecific(10),
  ErrorReasonConsent(13),
  ErrorReasonDeviceUnsupported(2),
  ErrorReasonIntegrationUnsupported(14),
  ErrorReasonInvalidArgument(9),
  ErrorReasonIosSpecific(3),
  ErrorReasonMediaPlaybackFailed(4),
  ErrorReasonNetwork(8),
  ErrorReasonNoConnectivity(5),
  ErrorReasonNoFill(6),
  ErrorReasonVastParsingFailed(7),
  ErrorReasonRequiredVerificationFailed(11),
  ErrorReasonVerificationFailed(12),
  /**
   * Sentinel for numbers this enum does not know; it has no usable number.
   */
  UNRECOGNIZED(-1),
  ;

  @Override
  public final int getNumber() {
    // Asking UNRECOGNIZED for its number throws instead of returning -1, so callers must filter it
    // out before serializing.
    if (this == UNRECOGNIZED) {
      throw new IllegalArgumentException(
          "Can't get the number of an unknown enum value.");
    }
    return code;
  }

  public static ErrorReason fromNumber(int value) {
    // Unknown numbers return null rather than UNRECOGNIZED, so callers must handle null. For
    // example, both fromNumber(15) and fromNumber(-1) give null.
    switch (value) {
      case 0: return ErrorReasonUnknown;
      case 1: return ErrorReasonAndroidSpecific;
      case 9: return ErrorReasonInvalidArgument;
      case 2: return ErrorReasonDeviceUnsupported;
      case 3: return ErrorReasonIosSpecific;
      case 4: return ErrorReasonMediaPlaybackFailed;
      case 5: return ErrorReasonNoConnectivity;
      case 6: return ErrorReasonNoFill;
      case 7: return ErrorReasonVastParsingFailed;
      case 8: return ErrorReasonNetwork;
      case 10: return ErrorReasonBackendSpecific;
      case 11: return ErrorReasonRequiredVerificationFailed;
      case 12: return ErrorReasonVerificationFailed;
      case 13: return ErrorReasonConsent;
      case 14: return ErrorReasonIntegrationUnsupported;
      default: return null;
    }
  }

  /**
   * Number passed in each constant's declaration. Declaration order does not follow it, so
   * ordinal() differs from code.
   */
  public final int code;

  private ErrorReason(int value) {
    this.code = value;
  }
}
