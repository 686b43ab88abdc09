/*
 * Binder that holds a FeedAdService, so whoever receives this binder can reach that service.
 */
package com.zalnenor.android.min;

import android.os.Binder;

import com.zalnenor.android.core.FeedAdService;

public final class FeedAdServiceBinder extends Binder {
    public final FeedAdService service;

    public FeedAdServiceBinder(FeedAdService service) {
        this.service = service;
    }
}
