/*
 * Hook pair that can replace an outgoing RequestSpec and an incoming HttpResponse. Either side may
 * fail with EncryptionException, and the response side also with IOException.
 */
package com.zalnenor.android.min;

import java.io.IOException;

public interface RequestInterceptor {
    HttpResponse interceptResponse(HttpResponse response) throws EncryptionException, IOException;

    RequestSpec interceptRequest(RequestSpec request) throws EncryptionException;
}
