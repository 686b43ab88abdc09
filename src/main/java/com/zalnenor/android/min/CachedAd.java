/*
 * Captures a failed ad attempt as an AdSessionContext whose event type is always the error event,
 * so error reporting can read placement, tag, media and consent details from one object. It is
 * built either from explicit values or from an AdException. During construction it reads the
 * shared AdCache entry for its cache key to fill in the creative id and impression URLs. The
 * getters mostly return constructor values, and addErrorReporter copies the non-null ones into a
 * NativeEventBuilder.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public final class CachedAd implements AdSessionContext {
  public final String cacheUrl;
  public final String cacheKey;

  public final String adId;
  public final AdTagSource format;
  public final long createdAt;
  public final Tags$GetNativeTagResponse tagResponse;
  public final Marker mediaSource;
  public final ErrorReason errorReason;
  public final AdException adData;
  public final int priority;
  public final Collection cachedUrls;
  public final int slotIndex;
  public final Collection rejections;

  public CachedAd(
      ErrorReason errorReason,
      AdException adData,
      AdTagSource format,
      String adId,
      String cacheKey,
      Tags$GetNativeTagResponse tagResponse,
      Collection rejections,
      int priority,
      Marker mediaSource,
      int slotIndex) {
    this.errorReason = errorReason;
    this.adData = adData;
    this.format = format;
    this.adId = adId;
    this.cacheKey = cacheKey;
    this.tagResponse = tagResponse;
    this.rejections = rejections;
    this.priority = priority;
    this.mediaSource = mediaSource;
    this.slotIndex = slotIndex;

    // The entries map is read while holding the cache instance's own monitor, so the lookup is
    // ordered with other code synchronizing on the same instance; only the lookup itself is inside
    // the block.
    AdCache cache = AdCache.getInstance();
    NativeTagKey e;
    synchronized (cache) {
      e = (NativeTagKey) cache.entries.get(cacheKey);
    }
    // With no entry, or an entry without options, cacheUrl is null and cachedUrls falls back to an
    // empty list rather than null.
    if (e != null) {
      AdData options = ((NativeTagEntry) e).options;
      cacheUrl = (options != null) ? options.getCreativeId() : null;
      cachedUrls = (options != null) ? options.getImpressionUrls() : Collections.EMPTY_LIST;
    } else {
      cacheUrl = null;
      cachedUrls = Collections.emptyList();
    }

    // Epoch milliseconds taken after the cache lookup; getTimestamp returns it.
    createdAt = System.currentTimeMillis();
  }

  /**
   * Derives every field from the exception: its placement id becomes adId, its request id the
   * cache key, its errors the rejections, and its error code the priority, which getVolume then
   * returns.
   */
  public CachedAd(
      AdException e, AdTagSource format, Marker mediaSource, int index) {
    this(
        e.getErrorReason(),
        e,
        format,
        e.placementId,
        e.requestId,
        e.response,
        e.errors,
        e.errorCode,
        mediaSource,
        index);
  }

  @Override
  public final void addErrorReporter(NativeEventBuilder b) {
    // Class and error details are always set first; each remaining field is set only when its
    // source is non-null, and absent ones are simply not touched.
    b.setKlass(ErrorUtils.vastEventName(AdMedia.error));
    ErrorUtils.reportError(b, adData, errorReason);

    String placementId = adId;
    if (placementId != null) {
      b.setPlacementId(placementId);
    }

    // Tag id, tag request id, placement group, ad type and sampling flag all come from the
    // response, so none of them is set when tagResponse is null.
    Tags$GetNativeTagResponse response = tagResponse;
    if (response != null) {
      b.setTagId(response.getTag().getId());
      b.setTagRequestId(tagResponse.getTagRequestId());
      b.setPlacementGroupId(tagResponse.getPlacementGroupId());
      b.setAdType(tagResponse.getTag().getAdType());
      b.setReportingShouldSample(tagResponse.getReportingShouldSample());
    }

    Marker mediaFile = mediaSource;
    if (mediaFile != null) {
      // The marker is cast to MediaFileData, so any other Marker implementation stored here would
      // raise ClassCastException.
      b.setMediaFileType(((MediaFileData) mediaFile).mimeType);
    }

    String requestId = cacheKey;
    if (requestId != null) {
      b.setClientRequestCycleId(requestId);
    }

    // Consent strings are forwarded only when the tag source supplies them; the Executor that
    // ifNonNull returns is ignored here.
    String str = format.getTcfConsent();
    Utils.ifNonNull(s -> b.setConsentIabtcf(s), str);
    String str2 = format.getGppConsent();
    Utils.ifNonNull(s -> b.setConsentIabGpp(s), str2);
  }

  @Override
  public final String getAssetId() {
    return cacheUrl;
  }

  @Override
  public final AdTagSource getPlayerState() {
    return format;
  }

  @Override
  public final int getVolume() {
    return priority;
  }

  @Override
  public final Map getExtras() {
    Tags$GetNativeTagResponse tagResponse = this.tagResponse;
    // Returns null, not an empty map, when there is no tag response.
    return tagResponse != null ? tagResponse.getTag().getConfig().getHeaderOverridesMap() : null;
  }

  @Override
  public final AdMedia getEventType() {
    return AdMedia.error;
  }

  @Override
  public final String getAssetUri() {
    return cacheKey;
  }

  @Override
  public final PlacementContext2 getPlacementContext() {
    Tags$GetNativeTagResponse tagResponse = this.tagResponse;
    // Falls back to PlacementContextUnknown when no response is held.
    return tagResponse == null
        ? PlacementContext2.PlacementContextUnknown
        : tagResponse.getTrackingConfig().getPlacementContext();
  }

  @Override
  public final URI getAssetUriValue() {
    Marker mediaFile =
        mediaSource;
    return (mediaFile == null) ? null : ((MediaFileData) mediaFile).uri;
  }

  @Override
  public final String getPlacementId() {
    return adId;
  }

  @Override
  public final Tags$GetNativeTagResponse getTagResponse() {
    return tagResponse;
  }

  @Override
  public final int getWidth() {
    Tags$GetNativeTagResponse t = tagResponse;
    // Example: with no response this returns 1; otherwise it returns whatever countUnknownMacros
    // yields for the tag config's unknown macros.
    return t == null
        ? 1
        : MacroHandling.countUnknownMacros(t.getTag().getConfig().getUnknownMacros());
  }

  @Override
  public final int getHeight() {
    return slotIndex;
  }

  @Override
  public final Collection getViewables() {
    return rejections;
  }

  @Override
  public final Collection getMeasurements() {
    return cachedUrls;
  }

  @Override
  public final long getTimestamp() {
    return createdAt;
  }

  @Override
  public final String toString() {
    return "D0 " + errorReason + ": " + adId;
  }
}
