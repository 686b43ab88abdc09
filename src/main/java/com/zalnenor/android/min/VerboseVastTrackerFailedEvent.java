/*
 * Event reporting one failed VAST tracker; the error and its reason go to the FailedTagEvent base,
 * which writes its fields first. It reports no measurements.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.util.Collection;
import java.util.Collections;

/** Reports a failed VAST tracker. */
public final class VerboseVastTrackerFailedEvent extends FailedTagEvent {
  public final String tagId;
  public final String trackerUrl;

  public VerboseVastTrackerFailedEvent(
      final String type,
      final String trace,
      final Tags$GetNativeTagResponse tagResponse,
      final AdFormat adFormat,
      final Throwable error,
      final ErrorReason errorReason,
      final String tagId,
      final String trackerUrl) {
    // The base class receives null for its fifth argument.
    super(type, trace, tagResponse, adFormat, null, error, errorReason);
    this.tagId = tagId;
    this.trackerUrl = trackerUrl;
  }

  @Override
  public Collection getMeasurements() {
    return Collections.emptyList();
  }

  @Override
  public void addErrorReporter(NativeEventBuilder builder) {
    super.addErrorReporter(builder);
    // The class name is fixed; the tracker URL fills the tracker class field and the tag ID fills
    // the original URL field.
    builder.setKlass("verbose_vast_tracker_failed");
    builder.setTrackerKlass(trackerUrl);
    builder.setOriginalUrl(tagId);
  }
}
