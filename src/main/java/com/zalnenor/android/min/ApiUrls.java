package com.zalnenor.android.min;

import java.net.URI;
import java.net.URISyntaxException;

public abstract class ApiUrls {
  /**
   * Converts a relative path to a URI on the API host, or null if the result is malformed.
   */
  public static URI toApiUri(final String path) {
    try {
      return new URI("https://api.adserver.example" + (path.startsWith("/") ? "" : "/") + path);
    } catch (URISyntaxException ignored) {
      return null;
    }
  }
}
