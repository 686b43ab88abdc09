/*
 * Turns ad session events into open-measurement media calls: dispatchEvent reads the event type
 * and, going by its enum ordinal, calls one tracking method on the OmidTracker. The loaded call
 * gets VAST properties that vastConverter builds from the ad data, while the start and volume
 * calls read the current volume from volumeSource. An ordinal that is not listed produces no call.
 */
package com.zalnenor.android.min;

import com.iab.omid.library.feedad.adsession.AdSession;
import com.iab.omid.library.feedad.adsession.media.InteractionType;
import com.iab.omid.library.feedad.adsession.media.VastProperties;

public final class OmidEventDispatcher {
    public final AdSession adSession;
    public final AdRequestContext adData;
    public final MacroSource volumeSource;
    public final ErrorMessageFunction vastConverter;
    public final OmidTracker mediaEvents;

    public OmidEventDispatcher(AdSession adSession, AdRequestContext adData, MacroSource macroSource, ErrorMessageFunction vastConverter,
                               OmidTracker omidTracker) {
        this.adSession = adSession;
        this.adData = adData;
        this.volumeSource = macroSource;
        this.vastConverter = vastConverter;
        this.mediaEvents = omidTracker;
    }

    // event types are matched by their ordinal
    public final void dispatchEvent(AdSessionContext context) {
        // Events without a type carry nothing to track, so they return here instead of failing on
        // ordinal().
        if (context.getEventType() == null) {
            return;
        }
        switch (context.getEventType().ordinal()) {
            case 37:
                // vastConverter must return a VastProperties for this ad data, or the cast throws.
                this.mediaEvents.trackLoaded((VastProperties) vastConverter.apply(this.adData));
                break;

            case 1:
                // Start reports the tag's configured duration and the current volume, which
                // volumeSource must supply as a Float.
                this.mediaEvents.trackStart(adData.tagConfig.getDuration(), ((Float) volumeSource.get()).floatValue());
                break;
            case 2:
                this.mediaEvents.trackFirstQuartile();
                break;
            case 3:
                this.mediaEvents.trackMidpoint();
                break;
            case 4:
                this.mediaEvents.trackThirdQuartile();
                break;
            case 5:
                this.mediaEvents.trackComplete();
                break;
            case 6:
            case 7:
                // Both ordinals share this call; the boolean is true only for AdMedia.mute, so the
                // other ordinal reports false.
                this.mediaEvents.trackVolumeChange(context.getEventType() == AdMedia.mute, ((Float) volumeSource.get()).floatValue());
                break;
            case 8:
                this.mediaEvents.trackPause();
                break;
            case 10:
                this.mediaEvents.trackResume();
                break;
            case 16:
                this.mediaEvents.trackSkip();
                break;

            case 22:
                this.mediaEvents.trackImpression();
                break;
            case 17:
                this.mediaEvents.trackUserInteraction(InteractionType.CLICK);
                break;

            // Every other ordinal is dropped without a tracking call.
            default:
                break;
        }
    }
}
