/*
 * Session context for an install or install-update event. It holds only the install type, the
 * source session and the time it was created. Most getters return null, empty collections or fixed
 * values, so events built from it carry no tag response, asset or placement. addErrorReporter sets
 * the event class from the type and copies any consent strings the session holds.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public final class InstallAdInfo implements AdSessionContext {
    public final InstallType type;
    public final AdTagSource session;
    public final long startTime;

    public InstallAdInfo(AdTagSource session, InstallType type) {
        this.type = type;
        this.session = session;
        // Taken once at construction and returned as the event timestamp.
        this.startTime = System.currentTimeMillis();
    }

    @Override
    public final String getSessionId() {
        return null;
    }

    @Override
    public final String getAssetId() {
        return null;
    }

    @Override
    public final URI getAssetUri() {
        return null;
    }

    @Override
    public final PlacementContext2 getPlacementContext() {
        // No placement exists for an install event, so the unknown placement context is reported.
        return PlacementContext2.PlacementContextUnknown;
    }

    @Override
    public final AdTagSource getPlayerState() {
        return session;
    }

    @Override
    public final int getVolume() {
        return 900;
    }

    @Override
    public final Collection getViewables() {
        return Collections.emptyList();
    }

    @Override
    public final Collection getMeasurements() {
        return Collections.emptyList();
    }

    @Override
    public final Map getExtras() {
        return null;
    }

    @Override
    public final AdMedia getEventType() {
        return null;
    }

    @Override
    public final String getPlacementId() {
        return null;
    }

    @Override
    public final void addErrorReporter(NativeEventBuilder event) {
        // Anything other than INSTALL, including a null type, is reported as "install_update".
        event.setKlass(type == InstallType.INSTALL ? "install" : "install_update");
        // Each consent string is set only when the session returns one that is not null.
        Utils.ifNonNull(v -> event.setConsentIabtcf((String) v), session.getTcfConsent());
        Utils.ifNonNull(v -> event.setConsentIabGpp((String) v), session.getGppConsent());
    }

    @Override
    public final Tags$GetNativeTagResponse getTagResponse() {
        return null;
    }

    @Override
    public final long getTimestamp() {
        return startTime;
    }

    @Override
    public final int getWidth() {
        return 1;
    }

    @Override
    public final int getHeight() {
        return 0;
    }
}
