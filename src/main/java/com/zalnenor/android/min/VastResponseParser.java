/*
 * Resolves a VAST tag URI into one VastResult by loading and parsing each document and following
 * wrapper references recursively, merging every level into the same result. The stream loader
 * fetches bytes, the transformer turns them into a DOM, and VastParser turns the DOM into a
 * registry whose fields are folded into the result. Failures surface as VastException subclasses
 * carrying any error tracking URLs already collected and a description naming a URI.
 */
package com.zalnenor.android.min;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

public final class VastResponseParser {
    public final VastParser responseBuilder;

    public final VastStreamLoader vastLoader;

    public final int maxWrapperDepth;
    public final ResponseTransformer2 transformer;

    public VastResponseParser(VastParser responseBuilder,
                       VastStreamLoader vastLoader, int maxWrapperDepth,
                       ResponseTransformer2 transformer) {
        this.responseBuilder = responseBuilder;
        this.vastLoader = vastLoader;
        this.maxWrapperDepth = maxWrapperDepth;
        this.transformer = transformer;
    }

    /**
     * Returns the merged result for the whole wrapper chain or throws; on failure the partial
     * result is dropped, but its error URLs travel with the exception.
     */
    public final VastResult parse(String uri) throws VastException {
        VastResult result = new VastResult();

        try {
            resolveWrappers(uri, result, 0, true);

        } catch (VastException e) {
            //If this threw an error, attach the <Error> urls.
            Collection<String> errorUrls = (Collection<String>) Utils.mapOr(
                    result.events.get(AdMedia.error),
                    events -> toUrlList((List<VastEventKey>) events),
                    Collections.emptyList()
            );

            // Error URLs come only from levels merged before the failure, so if the first document
            // cannot be loaded or parsed, none are added.
            e.trackingUrls.addAll(errorUrls);

            // A failure in a wrapped document already names its own URI; this covers a failure at
            // the top level.
            if (e.description == null) {
                e.description = uri;
            }

            throw e;
        }

        return result;
    }

    public static List<String> toUrlList(List<VastEventKey> vastEventKeys) {
        return ListStream.of(vastEventKeys).map((ErrorMessageFunction) key -> ((VastEventKey) key).getId()).items;
    }

    //Resolves a single URI to a single vastad. Recursively resolves any wrappers.
    public final void resolveWrappers(String uri, VastResult result, int depth, boolean allowWrapper)
            throws VastException {

        InputStream inputStream;
        try {
            // Loader failures of any kind, including checked ones it rethrows unchecked, become a
            // VastStreamException.
            inputStream = (InputStream) vastLoader.apply(uri);
        } catch (Throwable e) {
            throw new VastStreamException(e);
        }

        Document dom;
        try {
            dom = (Document) transformer.apply(inputStream);
        } catch (Throwable e) {
            // An IOException while reading the stream counts as a stream error; anything else,
            // such as a SAX parse error, counts as a format error.
            if (e instanceof IOException) {
                throw new VastStreamException(e);
            }
            throw new InvalidVastFormatException("SAX parsing failed", e);
        }

        final VastEventRegistry registry = responseBuilder.parse(dom);

        // Merge the events into the existing vast result
        for (Map.Entry<AdMedia, List<VastEventKey>> next1 : registry.eventsByTrigger.entrySet()) {
            AdMedia type = next1.getKey();

            // Events for a type already seen at an outer level are appended, so outer events come
            // first; a new type gets its own copy, so later appends leave the registry's list
            // alone.
            List<VastEventKey> existing = result.events.get(type);
            if (existing != null) {
                existing.addAll(next1.getValue());
            } else {

                result.events.put(
                        type,
                        new ArrayList(next1.getValue())
                );
            }
        }

        // These fields are overwritten at every level, even with null, so the innermost document's
        // values remain.
        result.placementId = registry.placementId;

        result.impressions.addAll(registry.pendingEvents);
        result.durationMillis = registry.durationMillis;

        result.applyAd(registry);

        result.clicks.addAll(registry.completedEvents);
        result.adSystem = registry.adSystem;
        result.extensions.addAll(registry.extensions);

        // The title is kept from an outer level unless this document has one.
        if (registry.adTitle != null) {
            result.adTitle = registry.adTitle;
        }

        // Icons with the same program replace the ones found so far
        for (Marker2 icon : registry.icons) {
            // For example, an outer icon with program A and an inner icon with program A leave
            // only the inner one; icons with other programs stay.
            for (Iterator<Marker2> iterator = result.icons.iterator(); iterator.hasNext(); ) {
                Marker2 next = iterator.next();

                if (((VastIcon) next).program.equals(((VastIcon) icon).program)) {
                    iterator.remove();
                }
            }
            result.icons.add(icon);
        }

        String wrappedUri = registry.contentId;

        if (wrappedUri == null) {
            return;
        }

        // The flag comes from the parent document's registry, so a wrapper under a parent that
        // disallows further wrappers is treated as no fill.
        if (!allowWrapper) {
            throw new VastNoFillException("no additional wrappers allowed");
        }

        // Checked after this level is merged: with maxWrapperDepth 2, documents at depths 0 to 3
        // are loaded, and a wrapper at depth 3 fails.
        if (depth > maxWrapperDepth) {
            throw new RedirectException("maximum wrapper depth exceeded: " + depth);
        }

        // Allows us to continue recursing but still indicate which URI failed in the case of errors
        try {
            resolveWrappers(wrappedUri, result, depth + 1, registry.allowWrappers);
        } catch (VastException e) {
            // The deepest level sets the description, so it names the URI that failed.
            if (e.description == null) {
                e.description = wrappedUri;
            }
            throw e;
        }
    }
}
