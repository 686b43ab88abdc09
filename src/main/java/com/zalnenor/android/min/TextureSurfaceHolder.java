/*
 * Process-wide holder of the video output surface, built from the texture view of whichever view
 * leads the visible-area ranking. attachSurface creates and stores a new surface when that view
 * has a texture, and notifies the listener. setSurfaceListener releases a stored surface that was
 * never handed out when the listener is cleared.
 */
package com.zalnenor.android.min;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

public final class TextureSurfaceHolder {
    public static TextureSurfaceHolder instance;
    public SurfaceInfo surface;
    public EventConsumer<SurfaceInfo> surfaceListener;
    /**
     * Set once the stored surface has been returned or passed to the listener.
     */
    public boolean surfaceDelivered = false;


    public static TextureSurfaceHolder getInstance() {
        if (instance == null) {
            instance = new TextureSurfaceHolder();
        }
        return instance;
    }

    public final SurfaceInfo attachSurface(AdVideoView view) {

        SurfaceTexture texture = view.getTextureView().getSurfaceTexture();

        // With nothing stored and no texture there is nothing to return.
        if (surface == null && texture == null) {
            return null;
        }

        // The texture is gone, hand out the last surface once more
        if (texture == null && !surfaceDelivered) {
            surfaceDelivered = true;
            return surface;
        }

        // We need the texture and the main view, otherwise it's probably old
        if (texture == null || !view.equals(VisibleAreaTracker.getInstance().visibilityTracker.getFirst())) {
            return null;
        }

        TextureView textureView = view.getTextureView();
        SurfaceInfo newSurface = new SurfaceInfo(texture, textureView.getMeasuredWidth(), textureView.getMeasuredHeight());
        surfaceDelivered = true;
        surface = newSurface;
        EventConsumer<SurfaceInfo> listener = surfaceListener;
        if (listener != null) {
            listener.accept(newSurface);
        }

        return surface;
    }


    public final void setSurfaceListener(EventConsumer<SurfaceInfo> listener) {
        this.surfaceListener = listener;
        if (listener == null) {
            if (surface != null && !surfaceDelivered) {
                // release a surface that was never handed out
                surface.texture.release();
                surface = null;
            }
        }
    }
}
