/*
 * Pairs the name ASSETURI with the URI's text; a null URI yields the text "null".
 */
package com.zalnenor.android.min;

import java.net.URI;

public final class AssetUriParam extends UrlPair {
  public AssetUriParam(URI uri) {
    super("ASSETURI", String.valueOf(uri));
  }
}
