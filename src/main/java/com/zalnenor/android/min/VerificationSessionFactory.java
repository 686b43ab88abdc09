/*
 * Builds the verification tracking chain for one ad request. Vendors from the tag config are
 * grouped by service. A service must be in the tag's enabled list and a vendor must be on the
 * whitelist. A session is created for each remaining vendor that has a supported, valid resource.
 * Rejected vendors go to the first sink as VerificationException. The sessions are wrapped in a
 * composite inside a FilteringTrackingListener, which reports blocked events to the second sink.
 */
package com.zalnenor.android.min;

import android.content.Context;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;

public final class VerificationSessionFactory {
    public final Context context;

    public VerificationSessionFactory(Context context) {
        this.context = context;
    }

    /**
     * Expands a macro string into a URI, using the tag config's unknown-macro settings converted
     * to placeholders; each session receives this as its resolver.
     */
    public static URI resolveMacroUri(UrlMacroResolver macroResolver, AdRequestContext s, String macro) {
        return macroResolver.buildUri(macro, MacroUtils.toPlaceholders(s.getTagResponse().getTag().getConfig().getUnknownMacros()));
    }

    public final FilteringTrackingListener createVerificationSessions(MacroSource macroSourceWrapper, String str, AdRequestContext adRequestContext, MacroSource macroSourceWrapper2, UrlMacroResolver urlMacroResolver, EventConsumer eventSinkWrapper, EventConsumer eventSinkWrapper2) {
        ArrayList<AdView> trackingListeners = new ArrayList<>();
        for (Map.Entry<VerificationService, Collection<VerificationVendor>> entry : VerificationMapper.groupByService(adRequestContext.tagConfig.getVerificationVendors()).entrySet()) {
            VerificationService service = entry.getKey();
            Collection<VerificationVendor> vendors = entry.getValue();
            // A service that is not enabled skips all of its vendors without reporting any of them
            // to the error sink.
            if (!adRequestContext.getTagResponse().getTag().getVerificationServicesList().contains(service)) {
                Objects.toString(service);
            } else {
                for (VerificationVendor vendor : vendors) {
                    // The whitelist is checked by vendor name; a vendor that is not listed is
                    // reported with code 1.
                    if (!ListUtils.contains(vendor.name, adRequestContext.getTagResponse().getTag().getVerificationVendorWhitelistList())) {
                        eventSinkWrapper.accept(new VerificationException("Vendor not whitelisted", vendor, 1, null));
                    } else {
                        // The tracking config's content URL is passed as the last session
                        // argument.
                        VerificationSession createSession = createSession(macroSourceWrapper, str, service, vendor, adRequestContext, macroSourceWrapper2, urlMacroResolver, eventSinkWrapper, eventSinkWrapper2, adRequestContext.getTagResponse().getTrackingConfig().getContentUrl());
                        // null means the vendor has no usable resource or the service is not Open
                        // Measurement; this is reported with code 2.
                        if (createSession == null) {
                            service.name();
                            eventSinkWrapper.accept(new VerificationException("Framework not implemented", vendor, 2, null));
                        } else {
                            service.name();
                            trackingListeners.add(createSession);
                        }
                    }
                }
            }
        }
        // With no sessions the chain still works: the composite simply does nothing on each
        // callback.
        return new FilteringTrackingListener(new CompositeTrackingListener(trackingListeners), adRequestContext.getTagResponse(), eventSinkWrapper2);
    }

    /**
     * Only Open Measurement gets a session, and only when selectFirstValid finds a resource. The
     * session is built from the whole vendor; selectFirstValid only decides whether one is
     * created.
     */
    public final VerificationSession createSession(MacroSource macroSourceWrapper, String str, VerificationService service, VerificationVendor vendor, AdRequestContext adRequestContext, MacroSource macroSourceWrapper2, UrlMacroResolver urlMacroResolver, EventConsumer eventSinkWrapper, EventConsumer eventSinkWrapper2, String str2) {
        if (service == VerificationService.VerificationServiceOpenMeasurement) {
            if (VerificationMapper.selectFirstValid(vendor.resources) == null) {
                return null;
            }
            // The lambda resolves each macro only when the session asks for it, using this
            // request's tag config.
            return new VerificationSession(context, macroSourceWrapper, str, vendor, adRequestContext, macroSourceWrapper2,
                    macro -> resolveMacroUri(urlMacroResolver, adRequestContext, (String) macro),
                    eventSinkWrapper, eventSinkWrapper2, str2);
        }
        return null;
    }
}
