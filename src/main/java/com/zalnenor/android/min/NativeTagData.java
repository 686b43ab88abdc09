/*
 * Plain value object implementing AdData, where each getter returns exactly the reference passed
 * to the constructor, so the collections are shared with the caller rather than copied.
 */
package com.zalnenor.android.min;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class NativeTagData implements AdData {
    public final Map headers;
    public final List icons;
    public final List companions;
    public final String clickUrl;
    public final long delay;
    public final long duration;
    public final String creativeId;
    public final Collection impressionUrls;
    public final String vastXml;
    public final Set iconIds;

    /**
     * References are stored as given, with no null checks or defensive copies, so later changes to
     * the passed collections show through the getters.
     */
    public NativeTagData(final Map headers, final List icons, final List companions,
                  final String clickUrl, final long delay, final long duration, final String creativeId,
                  final Collection impressionUrls, final String vastXml, final Set iconIds) {
        this.headers = headers;
        this.icons = icons;
        this.companions = companions;
        this.clickUrl = clickUrl;
        this.delay = delay;
        this.duration = duration;
        this.creativeId = creativeId;
        this.impressionUrls = impressionUrls;
        this.vastXml = vastXml;
        this.iconIds = iconIds;
    }

    /**
     * The clickout formats getter exposes the headers map.
     */
    @Override
    public final Map getClickoutFormats() {
        return headers;
    }

    @Override
    public final List getIcons() {
        return icons;
    }

    @Override
    public final String getVastXml() {
        return vastXml;
    }

    @Override
    public final List getCompanions() {
        return companions;
    }

    @Override
    public final String getClickUrl() {
        return clickUrl;
    }

    @Override
    public final long getDelay() {
        return delay;
    }

    @Override
    public final long getDuration() {
        return duration;
    }

    @Override
    public final String getCreativeId() {
        return creativeId;
    }

    @Override
    public final Collection getImpressionUrls() {
        return impressionUrls;
    }

    /**
     * WhitelistTagFilter builds a new instance with a narrowed icon id set instead of changing
     * this one.
     */
    @Override
    public final Set getIconIds() {
        return iconIds;
    }
}
