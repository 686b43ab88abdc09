package com.zalnenor.android.min;

import java.net.URI;

/**
 * This class represents a media asset.
 */
public final class ImmutableAsset implements Marker {

    /**
     * The URL of the asset.
     */
    public final URI uri;

    /**
     * The original URL of the asset.
     */
    public final String originalUrl;

    /**
     * The MIME type of the asset, e.g. {@code video/mpeg}.
     */
    public final String mimeType;

    /**
     * Width of the asset.
     */
    public final int width;

    /**
     * Height of the asset.
     */
    public final int height;

    /**
     * Bit rate of the asset.
     */
    public final int bitrate;

    /**
     * Whether the size of the asset is scalable.
     */
    public final boolean scalable;

    /**
     * Whether the size of the asset maintains its aspect ratio.
     */
    public final boolean maintainAspectRatio;

    /**
     * Whether the size of the asset is responsive.
     */
    public final boolean responsive;

    /**
     * API framework, e.g. {@code VPAID}.
     */
    public final String apiFramework;

    /**
     * Values are stored as given. uri, originalUrl and mimeType must be non-null, since equals and
     * hashCode dereference them.
     */
    public ImmutableAsset(final URI uri, final String originalUrl, final String mimeType,
                          final int width, final int height, final int bitrate,
                          final boolean scalable, final boolean maintainAspectRatio, final boolean responsive, final String apiFramework) {
        this.uri = uri;
        this.originalUrl = originalUrl;
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.scalable = scalable;
        this.maintainAspectRatio = maintainAspectRatio;
        this.responsive = responsive;
        this.apiFramework = apiFramework;
    }

    /**
     * All ten fields take part. Only apiFramework may be null; two null apiFrameworks count as
     * equal.
     */
    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ImmutableAsset that = (ImmutableAsset) o;

        if (width != that.width) return false;
        if (height != that.height) return false;
        if (bitrate != that.bitrate) return false;
        if (scalable != that.scalable) return false;
        if (maintainAspectRatio != that.maintainAspectRatio) return false;
        if (responsive != that.responsive) return false;
        if (!uri.equals(that.uri)) return false;
        if (!originalUrl.equals(that.originalUrl)) return false;
        if (!mimeType.equals(that.mimeType)) return false;
        return apiFramework != null ? apiFramework.equals(that.apiFramework) : that.apiFramework == null;

    }

    @Override
    public final int hashCode() {
        // Same fields as equals. Booleans add 1 or 0 and a null apiFramework adds 0, so equal
        // assets hash alike.
        int result = uri.hashCode();
        result = 31 * result + originalUrl.hashCode();
        result = 31 * result + mimeType.hashCode();
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + bitrate;
        result = 31 * result + (scalable ? 1 : 0);
        result = 31 * result + (maintainAspectRatio ? 1 : 0);
        result = 31 * result + (responsive ? 1 : 0);
        result = 31 * result + (apiFramework != null ? apiFramework.hashCode() : 0);
        return result;
    }

    @Override
    public final String toString() {
        // Strings are quoted, so a null apiFramework prints as 'null'.
        return "ImmutableAsset{"
                + "uri=" + uri
                + ", originalUrl='" + originalUrl + '\''
                + ", mimeType='" + mimeType + '\''
                + ", width=" + width
                + ", height=" + height
                + ", bitrate=" + bitrate
                + ", scalable=" + scalable
                + ", maintainAspectRatio=" + maintainAspectRatio
                + ", responsive=" + responsive
                + ", apiFramework='" + apiFramework + '\''
                + '}';
    }
}
