/*
 * Immutable holder for one HTTP request's method, URI, body and headers; interceptors such as
 * HeaderOverrides build a new instance to change it.
 */
package com.zalnenor.android.min;

import java.net.URI;

public final class RequestSpec {
  public final HttpMethod method;
  public final URI uri;
  public final byte[] body;
  public final HeaderMap headers;
  public RequestSpec(final HttpMethod method, final URI uri, final byte[] body, final HeaderMap headers) {
    this.method = method;
    this.uri = uri;
    this.body = body;
    this.headers = headers;
  }
}
