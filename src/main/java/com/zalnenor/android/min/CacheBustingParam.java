/*
 * Supplies the CACHEBUSTING tracking value, a fresh random integer from 0 to 99999999 on every
 * getValue call.
 */
package com.zalnenor.android.min;

public final class CacheBustingParam implements TrackingParam {

    @Override
    public final String getValue() {
        return String.valueOf((int) (Math.random() * 1.0E8D));
    }

    @Override
    public final String getParamName() {
        return "CACHEBUSTING";
    }
}
