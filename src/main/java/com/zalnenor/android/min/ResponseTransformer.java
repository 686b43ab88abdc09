/*
 * Combines a tag response and ad data into NativeTagData.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

public interface ResponseTransformer
    extends ValueCombiner<
        Tags$GetNativeTagResponse, AdData, NativeTagData> {}
