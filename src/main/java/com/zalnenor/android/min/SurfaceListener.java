/*
 * Passes the TextureView surface lifecycle to one consumer. Availability and size changes both
 * send a new SurfaceInfo with the current dimensions, and destruction sends null so the consumer
 * can stop using the surface. Frame updates are ignored.
 */
package com.zalnenor.android.min;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

public final class SurfaceListener implements TextureView.SurfaceTextureListener {
    public final EventConsumer consumer;

    public SurfaceListener(EventConsumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture s, int w, int h) {
        consumer.accept(new SurfaceInfo(s, w, h));
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture s) { }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture s) {
        consumer.accept(null);
        // Returning true tells TextureView the SurfaceTexture may be released once this returns.
        return true;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture s, int w, int h) {
        consumer.accept(new SurfaceInfo(s, w, h));
    }
}
