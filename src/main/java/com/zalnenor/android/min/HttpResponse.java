/*
 * Final-field record of one HTTP exchange as HttpRequest.send builds it: status code, fully
 * buffered body, final and requested URIs, and the headers sent and received.
 */
package com.zalnenor.android.min;

import java.net.URI;

public final class HttpResponse {
    public final byte[] body;
    public final int statusCode;
    /**
     * After a redirect this is the final location, which then differs from requestUri.
     */
    public final URI uri;
    public final HeaderMap requestHeaders;
    public final HeaderMap responseHeaders;
    public final URI requestUri;

    /**
     * Null header maps become empty ones, so both header fields are never null; the body and URIs
     * are kept as passed.
     */
    public HttpResponse(int statusCode, byte[] body, URI uri, URI requestUri, HeaderMap requestHeaders, HeaderMap responseHeaders) {
        this.body = body;
        this.statusCode = statusCode;
        this.uri = uri;
        this.requestHeaders = requestHeaders == null ? new HeaderMap() : requestHeaders;
        this.responseHeaders = responseHeaders == null ? new HeaderMap() : responseHeaders;
        this.requestUri = requestUri;
    }
}
