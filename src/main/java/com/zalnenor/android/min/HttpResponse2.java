package com.zalnenor.android.min;

import java.net.URI;

public final class HttpResponse2 {
    public final byte[] body;
    public final int statusCode;
    public final URI uri2;
    public final HeaderMap requestHeaders;
    public final HeaderMap responseHeaders;
    public final URI redirectUri;

    /**
     * Null header maps become empty ones, so both header fields are never null; the body and URIs
     * are kept as passed.
     */
    public HttpResponse2(int statusCode, byte[] body, URI uri2, URI redirectUri, HeaderMap requestHeaders, HeaderMap responseHeaders) {
        this.body = body;
        this.statusCode = statusCode;
        this.uri2 = uri2;
        this.requestHeaders = requestHeaders == null ? new HeaderMap() : requestHeaders;
        this.responseHeaders = responseHeaders == null ? new HeaderMap() : responseHeaders;
        this.redirectUri = redirectUri;
    }
}
