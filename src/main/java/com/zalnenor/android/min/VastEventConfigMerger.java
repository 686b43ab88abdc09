/*
 * Rebuilds ad data from a tag response by adjusting its per-event clickout format map; every other
 * field is copied unchanged. Blacklisted events are removed first, and their entries are passed to
 * the consumer. The rewiring map then moves each source event's list to a target event. The result
 * is a new NativeTagData, and the input map is never modified.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class VastEventConfigMerger implements ResponseTransformer {
    public final EventConsumer consumer;

    public VastEventConfigMerger(EventConsumer consumer) {
        this.consumer = consumer;
    }

    /**
     * An empty blacklist returns the original map itself. Names that are not AdMedia constants
     * make valueOf throw IllegalArgumentException and are skipped.
     */
    private Map filterBlackList(Tags$GetNativeTagResponse resp, Map formats) {
        List<String> blacklist = resp.getTag().getConfig().getVastEventBlacklistList();
        if (blacklist.isEmpty()) {
            return formats;
        }
        Map all = new HashMap<>(formats);
        for (String s : blacklist) {
            try {
                ServiceSelector selector = ServiceSelector.of((List) all.remove(AdMedia.valueOf(s)));
                EventConsumer sw = consumer;
                // entries of blacklisted events are handed to the consumer instead of being kept
                Iterator iterator = selector.items.iterator();
                while (iterator.hasNext()) {
                    sw.accept(iterator.next());
                }
            } catch (IllegalArgumentException ignored) {}
        }
        return all;
    }

    private Map rewiring(Tags$GetNativeTagResponse resp, Map formats) {
        Map<String, String> rewiring = resp.getTag().getConfig().getVastEventRewiringmapMap();
        if (rewiring.isEmpty()) {
            return formats;
        }
        // Moves are collected apart from the main map and applied after the loop, so a target
        // added by one mapping is not treated as a source by a later one. Example: with {A:[a],
        // B:[b]} and rules A→B and B→C, the result is {B:[a], C:[b]}. A target's existing list is
        // replaced, not merged.
        Map<AdMedia, List> addMissing = new HashMap<>();
        Map<AdMedia, List> all = new HashMap<>();
        // Each list is copied so the result never shares lists with the input map.
        for (Map.Entry e : (Set<Map.Entry>) formats.entrySet()) {
            all.put((AdMedia) e.getKey(), new ArrayList<>((Collection) e.getValue()));
        }
        for (Map.Entry<String, String> en : rewiring.entrySet()) {
            String k = en.getKey();
            AdMedia from = null;
            AdMedia to = null;
            try {
                from = AdMedia.valueOf(k);
            } catch (IllegalArgumentException ignored) {
            }
            String v = en.getValue();
            try {
                to = AdMedia.valueOf(v);
            } catch (IllegalArgumentException ignored) {
            }
            // A mapping whose target name is unknown still removes the source event and drops its
            // entries; an unknown or absent source changes nothing.
            if (from != null && all.containsKey(from)) {
                if (to != null) {
                    addMissing.put(to, all.get(from));
                }
                all.remove(from);
            }
        }
        for (Map.Entry<AdMedia, List> e : addMissing.entrySet()) {
            all.put(e.getKey(), e.getValue());
        }
        return all;
    }

    @Override
    public final Object transform(Object o, Object o1) {
        Tags$GetNativeTagResponse response = (Tags$GetNativeTagResponse) o;
        AdData source = (AdData) o1;
        // Blacklisting runs before rewiring. A blacklisted event cannot be rewired, and a list
        // rewired onto a blacklisted name is kept.
        return new NativeTagData(rewiring(response, filterBlackList(response, source.getClickoutFormats())), source.getIcons(),
                source.getCompanions(), source.getClickUrl(), source.getDelay(),
                source.getDuration(), source.getCreativeId(), source.getImpressionUrls(), source.getVastXml(), source.getIconIds());
    }
}
