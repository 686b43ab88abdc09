/*
 * Narrows a parsed native tag to the icons whose program appears in the response config's VAST
 * icon program whitelist. apply casts its two arguments and delegates to filterTags, which copies
 * every other field unchanged into a new NativeTagData.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class WhitelistTagFilter implements ResponseTransformer {
    @Override
    public final Object apply(final Object tagResponse, final Object tagData) {
        return filterTags((Tags$GetNativeTagResponse) tagResponse, (AdData) tagData);
    }

    /**
     * Checks the icon's program against the list through MoreCollections.contains; the icon must
     * be IconData.
     */
    public static boolean matchesWhitelist(final List whitelistedPrograms, final Marker2 icon) {
        final IconData iconData = (IconData) icon;
        return MoreCollections.contains(iconData.program, whitelistedPrograms);
    }

    public final AdData filterTags(
            final Tags$GetNativeTagResponse tagResponse, final AdData tagData) {

        final List whitelistedPrograms =
                tagResponse.getTag().getConfig().getVastIconProgramWhitelistList();

        // Every other field is read through the AdData getters and passed on as the same
        // reference.
        final Map clickoutFormats = tagData.getClickoutFormats();
        final List icons = tagData.getIcons();
        final List companions = tagData.getCompanions();
        final String clickUrl = tagData.getClickUrl();
        final long delay = tagData.getDelay();
        final long duration = tagData.getDuration();
        final String creativeId = tagData.getCreativeId();
        final Collection impressionUrls = tagData.getImpressionUrls();
        final String vastXml = tagData.getVastXml();
        final Set iconIds = tagData.getIconIds();

        // keep only the icons whose program is whitelisted
        final ArrayList candidates = new ArrayList<>(iconIds);
        final Condition whitelisted = icon -> WhitelistTagFilter.matchesWhitelist(whitelistedPrograms, (Marker2) icon);
        // An icon stays only when its program is listed; with programs A and B whitelisted, icons
        // for A and C keep just A.
        final ArrayList matching = new ArrayList<>();
        for (Object icon : candidates) {
            if (whitelisted.matches(icon)) {
                matching.add(icon);
            }
        }

        // The kept ids go into a new HashSet, so any order the input set had is not preserved.
        return new NativeTagData(
            clickoutFormats,
            icons,
            companions,
            clickUrl,
            delay,
            duration,
            creativeId,
            impressionUrls,
            vastXml,
            new HashSet<>(matching)
        );
    }
}
