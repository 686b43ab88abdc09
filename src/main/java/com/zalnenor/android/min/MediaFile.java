/*
 * Immutable description of one candidate media file: URL, MIME type, pixel size, bitrate, scaling
 * flags and API framework. Value equality and hashing cover all these fields. url must be non-null
 * because both equals and hashCode dereference it; mimeType and apiFramework may be null.
 */
package com.zalnenor.android.min;

public final class MediaFile {
  public final String url;
  public final String mimeType;
  public final int width;
  public final int height;
  public final int bitrate;
  public final boolean scalable;
  public final boolean maintainAspectRatio;
  public final String apiFramework;


  public MediaFile(final String url, final String mimeType, final int width, final int height, final int bitrate, final boolean scalable,
      final boolean maintainAspectRatio, final String apiFramework) {
    this.url = url;
    this.mimeType = mimeType;
    this.width = width;
    this.height = height;
    this.bitrate = bitrate;
    this.scalable = scalable;
    this.maintainAspectRatio = maintainAspectRatio;
    this.apiFramework = apiFramework;
  }


  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    // An exact class match is required, so subclasses never compare equal.
    if ((o == null) || (MediaFile.class != o.getClass())) {
      return false;
    }

    final MediaFile that = (MediaFile) o;

    // Primitive fields are compared first, before the string comparisons.
    if (width != that.width) {
      return false;
    }
    if (height != that.height) {
      return false;
    }
    if (bitrate != that.bitrate) {
      return false;
    }
    if (scalable != that.scalable) {
      return false;
    }
    if (maintainAspectRatio != that.maintainAspectRatio) {
      return false;
    }
    if (!url.equals(that.url)) {
      return false;
    }
    // Two null MIME types compare equal, and so do two null frameworks.
    if ((mimeType != null) ? !mimeType.equals(that.mimeType) : (that.mimeType != null)) {
      return false;
    }
    return (apiFramework != null) ? apiFramework.equals(that.apiFramework) : that.apiFramework == null;
  }

  @Override
  public int hashCode() {
    int result = url.hashCode();
    // A null mimeType or apiFramework contributes 0, which keeps hashCode consistent with the null
    // handling in equals.
    result = 31 * result + ((mimeType != null) ? mimeType.hashCode() : 0);
    result = 31 * result + width;
    result = 31 * result + height;
    result = 31 * result + bitrate;
    result = 31 * result + (scalable ? 1 : 0);
    result = 31 * result + (maintainAspectRatio ? 1 : 0);
    // responsive is always false
    result = 31 * result;
    result = 31 * result + (apiFramework != null ? apiFramework.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // responsive is printed as a constant because the class has no such field.
    return "MediaFile{" +
        "url='" + url + '\'' +
        ", mimeType='" + mimeType + '\'' +
        ", width=" + width +
        ", height=" + height +
        ", bitrate=" + bitrate +
        ", scalable=" + scalable +
        ", maintainAspectRatio=" + maintainAspectRatio +
        ", responsive=false" +
        ", apiFramework='" + apiFramework + '\'' +
        '}';
  }
}
