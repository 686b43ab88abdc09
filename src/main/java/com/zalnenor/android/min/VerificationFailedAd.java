/*
 * Reports an ad whose verification trackers did not run, as a VastNativeAd for the
 * verification-not-executed event that carries only that event's trackers plus a slot number.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.util.ArrayList;
import java.util.List;

public final class VerificationFailedAd extends VastNativeAd {
  public final int slot;

  public VerificationFailedAd(
      String adId,
      String requestId,
      Tags$GetNativeTagResponse response,
      AdTagSource playerState,
      VerificationVendor verification,
      int slot) {
    super(
        adId,
        response,
        playerState,
        AdMedia.verificationNotExecuted,
        VerificationFailedAd.filterNotExecuted(verification),
        null,
        0,
        0,
        requestId);
    this.slot = slot;
  }

  @Override
  public final void addErrorReporter(NativeEventBuilder b) {
    super.addErrorReporter(b);
    // Set after the superclass call so this reason overrides any error reason the parent wrote.
    b.setErrorReason(ErrorReason.ErrorReasonVerificationFailed);
  }

  public static boolean isNotExecuted(VastEventKey e) {
    return e.type == AdMedia.verificationNotExecuted;
  }

  public static List filterNotExecuted(VerificationVendor verification) {
    ArrayList trackers = verification.trackers;
    // Works on a copy of the vendor's trackers and returns a new list, so the vendor's list is not
    // changed.
    ArrayList list = new ArrayList<>(trackers);
    Condition notExecuted = t -> isNotExecuted((VastEventKey) t);
    ArrayList filtered = new ArrayList<>();
    for (Object o : list) {
      if (notExecuted.test(o)) {
        filtered.add(o);
      }
    }
    return filtered;
  }
}
