/*
 * Hands out the AdTagSource whose consent values requests and events read.
 */
package com.zalnenor.android.min;

public interface AdTagSourceProvider {
    AdTagSource getTagInfo();
}
