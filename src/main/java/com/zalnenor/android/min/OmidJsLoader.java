/*
 * Downloads the OMID JavaScript from a URI with a single GET and returns the body as a UTF-8
 * string. Any status other than 200 raises an IllegalStateException that carries the status code.
 */
package com.zalnenor.android.min;

import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Collections;

public final class OmidJsLoader extends AsyncLoader {

    public final URI uri;

    public OmidJsLoader(final URI uri) {
        this.uri = uri;
    }

    @Override
    public final Object loadValue() throws Exception {
        final HttpRequest client = new HttpRequest(HttpMethod.GET, uri, Collections.singletonList(new DefaultMiddleware()));
        final HttpResponse response = client.send(null);
        if (response.statusCode != HttpURLConnection.HTTP_OK) {
            throw new IllegalStateException("OMID JS response code " + response.statusCode);
        }
        return new String(response.body, "utf-8");
    }
}
