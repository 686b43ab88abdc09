/*
 * Loads the OMID script asynchronously and keeps the last outcome in result. A successful script
 * is paired with the Partner as an OmidPartnerHolder, and the stored outcome is passed to the
 * callback.
 */
package com.zalnenor.android.min;

import com.iab.omid.library.feedad.adsession.Partner;

import java.net.URI;

public final class OmidLoader {
    public Result<OmidPartnerHolder> result = null;
    public int uriHash = 0;

    public final void load(final Partner partner, final URI uri, final EventConsumer<Result<OmidPartnerHolder>> callback) {
        new OmidJsLoader(uri).loadAsync(result -> onLoaded(uri, partner, callback, (Result) result));
    }

    public final void onLoaded(final URI uri, final Partner partner, final EventConsumer<Result<OmidPartnerHolder>> callback, final Result asyncResult) {
        if (asyncResult.value != null) {
            result = new Result(new OmidPartnerHolder((String) asyncResult.value, partner));
            // uriHash changes only on success, so after a failed load it keeps the hash of the
            // last good URI while result holds the error.
            uriHash = uri.hashCode();
        } else if (asyncResult.error != null) {
            result = new Result(asyncResult.error);
        } else {
            result = new Result(new IllegalStateException("OMID SDK AsyncResult content is null"));
        }
        callback.accept(result);
    }
}
