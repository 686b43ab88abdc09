/*
 * Immutable value holding a resource's type, URL and pixel size. Equality and hashing cover all
 * four fields, so equal resources collapse in sets and maps.
 */
package com.zalnenor.android.min;

import java.util.Objects;

public final class StaticResource implements Callback {

    public final int height;

    public final String resourceType;

    public final String resourceUrl;

    public final int width;

    public StaticResource(String resourceType, String resourceUrl, int width, int height) {
        this.resourceType = resourceType;
        this.resourceUrl = resourceUrl;
        this.width = width;
        this.height = height;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact class check, together with Objects.equals below, lets a null type or URL
        // compare equal to null rather than throwing.
        if (obj == null || StaticResource.class != obj.getClass()) {
            return false;
        }
        StaticResource staticResource = (StaticResource) obj;
        return this.width == staticResource.width && this.height == staticResource.height && Objects.equals(this.resourceType, staticResource.resourceType) && Objects.equals(this.resourceUrl, staticResource.resourceUrl);
    }

    @Override
    public final int hashCode() {
        // Uses the same four fields as equals, keeping the hash contract.
        return Objects.hash(this.resourceType, this.resourceUrl, this.width, this.height);
    }
}
