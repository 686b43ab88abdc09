/*
 * Ad failure for missing consent, carrying the placement and client request ids.
 */
package com.zalnenor.android.min;

public final class ConsentError extends AdException {
    public ConsentError(final String placementId, final String clientRequestId) {
        super("the user has not given consent to use FeedAd", null, placementId, clientRequestId, null, null, 900);
    }

    @Override
    public final int getErrorCode() {
        return 9;
    }
}
