/*
 * Holds a placement id and its RequestOptions while an ad request waits for the service
 * connection.
 */
package com.zalnenor.android.min;

import com.zalnenor.android.RequestOptions;

public final class StandaloneRequest {
    public final String placementId;
    public final RequestOptions options;

    public StandaloneRequest(final String placementId, final RequestOptions options) {
        this.placementId = placementId;
        this.options = options;
    }
}
