/*
 * Wraps an ad request context so that getTagResponse returns a copy of its tag response. In the
 * copy, the tag config has the pause background mode and the retain audio reset mode, and all
 * other fields are copied unchanged.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models$Tag;
import com.zalnenor.proto.Models$TagConfig;
import com.zalnenor.proto.Tags$GetNativeTagResponse;

public final class NativeTagResponseWrapper extends AdRequestContext {

    public final Tags$GetNativeTagResponse response;

    public NativeTagResponseWrapper(AdRequestContext context) {
        // The superclass is given the response as the wrapped context returns it, not the modified
        // copy.
        super(context.adIndex, context.getTagResponse(), context.tagConfig, context.provider);
        Tags$GetNativeTagResponse responseParam = context.getTagResponse();
        // Copy of the response whose tag config pauses in background and retains the audio state.
        this.response = (Tags$GetNativeTagResponse) Tags$GetNativeTagResponse.newBuilder(responseParam)
                .setTag(Models$Tag.newBuilder(responseParam.getTag())
                        .setConfig(Models$TagConfig.newBuilder(responseParam.getTag().getConfig())
                                .setBackgroundMode(BackgroundMode.BackgroundModePause)
                                .setAudioResetMode(AudioResetMode.AudioResetModeRetain)
                                .toConfig()))
                .build();
    }

    @Override
    public final Tags$GetNativeTagResponse getTagResponse() {
        return this.response;
    }
}
