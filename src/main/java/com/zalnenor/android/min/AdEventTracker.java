/*
 * Bridges ad playback callbacks to two outputs: each overridden track method first builds an
 * OmEvent from the constructor-supplied placement, tag response and session data and hands it to
 * the event sink, then passes the same callback on to the OMID layer, either through MediaEvents
 * directly or through the superclass. In every method the sink call runs before the OMID call.
 * Optional payload values are packed into a JSONObject. Loaded and impression use id 1, and every
 * other event here uses id 2.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;
import com.iab.omid.library.feedad.adsession.AdEvents;
import com.iab.omid.library.feedad.adsession.media.InteractionType;
import com.iab.omid.library.feedad.adsession.media.MediaEvents;
import com.iab.omid.library.feedad.adsession.media.VastProperties;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdEventTracker extends OmidTracker {

    /**
     * Supplies the slot id. It is read on every sendEvent, so the value current at event time is
     * used, and it must yield a String or the cast fails.
     */
    public final MacroSource idProvider;

    public final String placementId;

    public final Tags$GetNativeTagResponse nativeTagResponse;

    public final EventConsumer eventSink;

    public final AdTagSource sessionInfo;

    public AdEventTracker(AdEvents adEvents, MediaEvents mediaEvents, MacroSource idProvider, String placementId, Tags$GetNativeTagResponse nativeTagResponse, EventConsumer eventSink, AdTagSource sessionInfo) {
        super(adEvents, mediaEvents);
        this.idProvider = idProvider;
        this.placementId = placementId;
        this.nativeTagResponse = nativeTagResponse;
        this.eventSink = eventSink;
        this.sessionInfo = sessionInfo;
    }

    /**
     * Reads a fresh slot id and wraps it with the fixed placement, tag and session data plus the
     * given id, media event and optional payload (null when the event carries none) into an
     * OmEvent, which goes to the sink.
     */
    public final void sendEvent(int id, AdMedia media, JSONObject json) {
        String slotId = (String) this.idProvider.get();
        OmEvent event = new OmEvent(slotId, this.placementId, nativeTagResponse, sessionInfo, id, media, json);
        eventSink.accept(event);
    }

    @Override
    public final void trackPause() {
        sendEvent(2, AdMedia.pause, null);
        mediaEvents.pause();
    }

    @Override
    public final void trackResume() {
        sendEvent(2, AdMedia.resume, null);
        mediaEvents.resume();
    }

    @Override
    public final void trackComplete() {
        sendEvent(2, AdMedia.complete, null);
        super.trackComplete();
    }

    @Override
    public final void trackVolumeChange(boolean newSoundState, float volume) {
        // JSONObject.put throws only for a NaN or infinite number. That exception is swallowed, so
        // the event still goes out with an empty payload.
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("volumeChangeTo", volume);
        } catch (JSONException e) {
        }
        // A true newSoundState is reported as mute and false as unmute, while the OMID call
        // receives only the volume.
        sendEvent(2, newSoundState ? AdMedia.mute : AdMedia.unmute, jSONObject);
        mediaEvents.volumeChange(volume);
    }

    @Override
    public final void trackLoaded(VastProperties vastProperties) {
        JSONObject jSONObject = new JSONObject();
        try {
            // skipOffset is optional in VastProperties and is left out of the payload when absent;
            // autoPlay is encoded as 1 or 0 rather than as a boolean.
            if (vastProperties.getSkipOffset() != null) {
                jSONObject.put("skipOffset", vastProperties.getSkipOffset().floatValue());
            }
            jSONObject.put("position", vastProperties.getPosition().toString());
            jSONObject.put("autoPlay", vastProperties.isAutoPlay() ? 1 : 0);
        } catch (JSONException e) {
        }
        sendEvent(1, AdMedia.loaded, jSONObject);
        super.trackLoaded(vastProperties);
    }

    @Override
    public final void trackStart(float videoDuration, float volume) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("duration", videoDuration);
            jSONObject.put("mediaPlayerVolume", volume);
        } catch (JSONException e) {
        }
        sendEvent(2, AdMedia.start, jSONObject);
        super.trackStart(videoDuration, volume);
    }

    @Override
    public final void trackImpression() {
        sendEvent(1, AdMedia.impression, null);
        super.trackImpression();
    }

    @Override
    public final void trackFirstQuartile() {
        sendEvent(2, AdMedia.firstQuartile, null);
        super.trackFirstQuartile();
    }

    @Override
    public final void trackMidpoint() {
        sendEvent(2, AdMedia.midpoint, null);
        super.trackMidpoint();
    }

    @Override
    public final void trackThirdQuartile() {
        sendEvent(2, AdMedia.thirdQuartile, null);
        super.trackThirdQuartile();
    }

    @Override
    public final void trackSkip() {
        sendEvent(2, AdMedia.skip, null);
        super.trackSkip();
    }

    @Override
    public final void trackUserInteraction(InteractionType interactionType) {
        sendEvent(2, AdMedia.click, null);
        mediaEvents.adUserInteraction(interactionType);
    }
}
