/*
 * Builds the open-measurement inputs for an ad: VAST properties describing skippability, autoplay
 * and placement, and the list of verification script resources for one vendor. Each script URL
 * first goes through a caller-supplied transform, and a resource whose conversion fails yields
 * null before the final validity filter runs.
 */
package com.zalnenor.android.min;

import com.iab.omid.library.feedad.adsession.VerificationScriptResource;
import com.iab.omid.library.feedad.adsession.media.Position;
import com.iab.omid.library.feedad.adsession.media.VastProperties;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public abstract class VerificationUtils {

    public static VastProperties buildVastProperties(AdRequestContext adData) {
        // Media counts as skippable only when the skip offset is not -1 and the ad type is
        // interstitial or standalone; for example, offset 5 on an interstitial gives skippable
        // media with offset 5, while offset 5 on any other ad type gives non-skippable media.
        if (adData.tagConfig.getSkipOffset() == -1L || !EnumMatcher.containsEnum(adData.getTagResponse().getTag().getAdType(), new AdType[]{AdType.AdTypeInterstitial, AdType.AdTypeStandalone})) {
            return VastProperties.createVastPropertiesForNonSkippableMedia(
                    adData.getTagResponse().getTrackingConfig().getAutoplay(),
                    toOmidPosition(adData.getTagResponse().getTrackingConfig().getPlacementContext()));
        }
        return VastProperties.createVastPropertiesForSkippableMedia(adData.tagConfig.getSkipOffset(), adData.getTagResponse().getTrackingConfig().getAutoplay(), toOmidPosition(adData.getTagResponse().getTrackingConfig().getPlacementContext()));
    }

    // maps the placement context ordinal to the OMID ad position
    private static Position toOmidPosition(PlacementContext2 placementContext) {
        // An ad with no placement context is treated as standalone.
        if (placementContext == null) {
            return Position.STANDALONE;
        }
        // Ordinals 2, 3 and 4 map to pre-roll, mid-roll and post-roll; every other ordinal also
        // falls back to standalone.
        int ordinal = placementContext.ordinal();
        if (ordinal == 2) {
            return Position.PREROLL;
        }
        if (ordinal == 3) {
            return Position.MIDROLL;
        }
        if (ordinal == 4) {
            return Position.POSTROLL;
        }
        return Position.STANDALONE;
    }

    public static List buildVerificationScripts(VerificationVendor vendor, ResponseTransformer2 adBlockEvaluatorCallback) {
        List resources = vendor.resources;
        // The loop runs over a copy, so later changes to the vendor's list do not affect this
        // pass.
        List resourceCopy = new ArrayList(resources);
        ResponseTransformer2 toScript = (ErrorMessageFunction) obj -> buildVerificationScript(vendor, adBlockEvaluatorCallback, (VerificationResource) obj);

        List scripts = new ArrayList(resourceCopy.size());
        for (Object obj : resourceCopy) {
            // Each resource yields one entry, in order, and a failed conversion adds null at that
            // position.
            scripts.add(toScript.apply(obj));
        }
        ObjectFilter verificationChecks = new ObjectFilter() {
            public final boolean matches(Object obj) {
                return VerificationChecks.isValid(obj);
            }
        };

        List arrayList = new ArrayList();
        for (Object obj2 : scripts) {
            // Only entries that VerificationChecks.isValid accepts are kept, and they keep their
            // order.
            if (verificationChecks.matches(obj2)) {
                arrayList.add(obj2);
            }
        }
        return new ListStream(arrayList).items;
    }

    public static VerificationScriptResource buildVerificationScript(VerificationVendor vendor, ResponseTransformer2 adBlockEvaluatorCallback, VerificationResource verificationResource) {
        String parameters = vendor.parameters;
        URL script;
        try {
            // The callback maps the resource URL to a URI; any failure there or in toURL,
            // including a result of the wrong type, makes this resource yield null instead of
            // throwing.
            script = ((URI) adBlockEvaluatorCallback.apply(verificationResource.resourceUrl)).toURL();
        } catch (Throwable unused) {
            return null;
        }
        // Without parameters the vendor key is not passed either; with parameters, both the vendor
        // key and the parameters go into the resource.
        if (parameters == null) {
            return VerificationScriptResource.createVerificationScriptResourceWithoutParameters(script);
        }
        return VerificationScriptResource.createVerificationScriptResourceWithParameters(vendor.vendorKey, script, parameters);
    }
}
