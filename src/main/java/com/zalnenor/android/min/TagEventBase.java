/*
 * Common base for native tag events. At construction it captures the placement, response, consent
 * source and media source, and it snapshots impression trackers and the creative id from the ad
 * cache. It fills the shared fields of a NativeEventBuilder, and subclasses extend
 * addErrorReporter by calling super first and may override the event type and measurements.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public abstract class TagEventBase implements AdSessionContext {
    public final Collection trackers;
    public final String slotId;
    public final int width;
    public final int height;
    public final int macroCount;
    public final Tags$GetNativeTagResponse response;
    public final PlacementContext2 placementContext;
    public final AdTagSource tagInfo;
    public final long createdAt;
    public final Marker source;
    public final String placementKey;
    public final String placementGroupId;
    public final String placementRequestId;

    /**
     * The cache entry and creation time are read once here and are not refreshed later.
     */
    public TagEventBase(final String slotId, final String placementKey, final Tags$GetNativeTagResponse response, final AdTagSource tagInfo, Marker source, final int offscreenHeight, final int offscreenWidth) {
        this.slotId = slotId;
        this.placementKey = placementKey;
        this.response = response;
        this.source = source;
        this.placementGroupId = response.getPlacementGroupId();
        // width stores the offscreenHeight argument and height the offscreenWidth one; getHeight
        // returns width, and setCreativeDuration receives height.
        this.width = offscreenHeight;
        this.height = offscreenWidth;
        // macroCount is the code MacroUtils derives from the config's unknown macros, and getWidth
        // returns it.
        this.macroCount = MacroUtils.toCode(response.getTag().getConfig().getUnknownMacros());
        this.placementContext = response.getTrackingConfig().getPlacementContext();
        this.tagInfo = tagInfo;
        this.createdAt = System.currentTimeMillis();
        final AdCache cache = AdCache.getInstance();
        final AdCacheEntry nativeAd;
        // The cache's entries map is read under the cache's own lock.
        synchronized (cache) {
            nativeAd = (AdCacheEntry) cache.entries.get(placementKey);
        }
        // A missing entry gives a null request id and no trackers, and an entry without options
        // gives the same.
        if (nativeAd != null) {
            final AdData options = ((NativeTagKey) nativeAd).options;
            placementRequestId = options != null ? options.getCreativeId() : null;
            trackers = options == null ? Collections.emptyList() : options.getImpressionUrls();
        } else {
            placementRequestId = null;
            trackers = Collections.emptyList();
        }
    }

    @Override
    public void addErrorReporter(NativeEventBuilder builder) {
        // Sets the fields shared by every tag event; subclasses call this first and then add their
        // own class and tracker names.
        builder.setAdType(response.getTag().getAdType())
                .setCreativeDuration(height)
                .setPlacementId(slotId)
                .setPlacementGroupId(placementGroupId)
                .setClientRequestCycleId(placementKey)
                .setTagId(response.getTag().getId())
                .setTagRequestId(response.getTagRequestId())
                .setReportingShouldSample(response.getReportingShouldSample());

        // Consent strings are copied only when the tag source provides them.
        Utils.ifNonNull(value -> builder.setConsentIabtcf((String) value), tagInfo.getTcfConsent());
        Utils.ifNonNull(value -> builder.setConsentIabGpp((String) value), tagInfo.getGppConsent());

        // Media file type is set only for events tied to a media source, which must be an
        // ImmutableAsset.
        if (source != null) {
            builder.setMediaFileType(((ImmutableAsset) source).mimeType);
        }
    }

    @Override
    public AdMedia getEventType() {
        return null;
    }

    /**
     * The session id reported is the creative id taken from the cache, or null.
     */
    @Override
    public final String getSessionId() {
        return placementRequestId;
    }

    @Override
    public final AdTagSource getTagInfo() {
        return tagInfo;
    }

    @Override
    public final Map getExtras() {
        return response.getTag().getConfig().getHeaderOverridesMap();
    }

    @Override
    public final String getAssetId() {
        return placementKey;
    }

    @Override
    public final PlacementContext2 getPlacementContext() {
        return placementContext;
    }

    @Override
    public final URI getAssetUri() {
        return source == null ? null : ((ImmutableAsset) source).uri;
    }

    @Override
    public final String getPlacementId() {
        return slotId;
    }

    @Override
    public final Tags$GetNativeTagResponse getTagResponse() {
        return response;
    }

    @Override
    public final int getWidth() {
        return macroCount;
    }

    @Override
    public final int getHeight() {
        return width;
    }

    @Override
    public final long getTimestamp() {
        return createdAt;
    }

    @Override
    public final Collection getViewables() {
        return trackers;
    }

    /**
     * A fixed 900 regardless of playback state.
     */
    @Override
    public final int getVolume() {
        return 900;
    }
}
