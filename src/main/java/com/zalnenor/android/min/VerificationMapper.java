/*
 * Maps verification vendors to services by resource type. Only resources whose serviceName is
 * "omid" map to Open Measurement; all others map to null. groupByService splits each vendor into
 * per-service copies, each holding only that service's resources. selectFirstValid picks a
 * resource that is both supported and valid.
 */
package com.zalnenor.android.min;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class VerificationMapper {

    /**
     * Filters in two passes, supported and then valid, and lets ServiceSelector choose among what
     * remains; the input list is copied and not changed.
     */
    public static VerificationResource selectFirstValid(ArrayList<VerificationResource> arrayList) {
        ArrayList<VerificationResource> resources = new ArrayList<>(arrayList);
        ObjectFilter supported = obj -> resolveServiceType((VerificationResource) obj) != null;
        ArrayList<VerificationResource> supportedResources = new ArrayList<>();
        for (VerificationResource resource : resources) {
            if (supported.matches(resource)) {
                supportedResources.add(resource);
            }
        }
        ObjectFilter valid = obj -> ((VerificationResource) obj).isValid();
        ArrayList<VerificationResource> validResources = new ArrayList<>();
        for (VerificationResource resource : supportedResources) {
            if (valid.matches(resource)) {
                validResources.add(resource);
            }
        }
        return (VerificationResource) new ServiceSelector(validResources).select();
    }

    public static HashMap<VerificationService, Collection<VerificationVendor>> groupByService(List<VerificationVendor> list) {
        HashMap<VerificationService, Collection<VerificationVendor>> hashMap = new HashMap<>();
        for (VerificationVendor vendor : list) {
            Map groupBy = ListGrouper.groupBy(vendor.resources, source -> resolveServiceType((VerificationResource) source));
            for (Map.Entry entry : (Set<Map.Entry>) groupBy.entrySet()) {
                Collection<VerificationVendor> arrayList = hashMap.get(entry.getKey());
                if (arrayList == null) {
                    arrayList = new ArrayList<>();
                    hashMap.put((VerificationService) entry.getKey(), arrayList);
                }
                // Each copy keeps the vendor's name, verified flag and event keys but holds only
                // one service's resources. For example, a vendor with two omid resources and one
                // other resource has an Open Measurement copy holding just the two omid resources.
                VerificationVendor copy = new VerificationVendor(vendor.name);
                copy.verified = vendor.verified;
                for (VastEventKey eventKey : (ArrayList<VastEventKey>) vendor.eventKeys) {
                    copy.eventKeys.add(eventKey);
                }
                for (VerificationResource resource : (Collection<VerificationResource>) entry.getValue()) {
                    copy.resources.add(resource);
                }
                arrayList.add(copy);
            }
        }
        return hashMap;
    }

    public static VerificationService resolveServiceType(VerificationResource resource) {
        // The comparison is exact and case-sensitive, so "OMID" maps to null. Because equals is
        // called on the literal, a null serviceName also yields null.
        if ("omid".equals(resource.serviceName)) {
            return VerificationService.VerificationServiceOpenMeasurement;
        }
        return null;
    }

}
