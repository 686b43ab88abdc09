/*
 * Bridges TextureView surface callbacks into a shared TextureSurfaceHolder. When a surface appears
 * or changes size, the holder takes it only if it holds no surface yet or this handler's view is
 * the one ViewRegistry marks as current; the holder's listener, if set, is then notified. On
 * destroy, the texture is retained while it is still the holder's current surface and a listener
 * is set.
 */
package com.zalnenor.android.min;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

/** Handles lifecycle events for the surface of a {@link TextureView}. */
public final class SurfaceTextureHandler implements TextureView.SurfaceTextureListener {
  public final TextureContainer view;
  public final TextureSurfaceHolder surfaceState;

  public SurfaceTextureHandler(TextureContainer view, TextureSurfaceHolder surfaceState) {
    this.view = view;
    this.surfaceState = surfaceState;
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    final TextureSurfaceHolder surfaceState = this.surfaceState;
    final SurfaceInfo surfaceInfo = new SurfaceInfo(surface, width, height);
    // Take over the surface if none is set yet or this view is the active one
    if (surfaceState.surface == null || view.equals((TextureContainer) ViewRegistry.getInstance().current.get())) {
      // surfaceDelivered marks the held surface as live; the destroy callback clears it when it
      // retains the texture.
      surfaceState.surfaceDelivered = true;
      surfaceState.surface = surfaceInfo;
      final EventConsumer listener = surfaceState.surfaceListener;
      if (listener != null) {
        listener.accept(surfaceInfo);
      }
    }
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    final TextureSurfaceHolder surfaceState = this.surfaceState;
    SurfaceInfo surfaceInfo = new SurfaceInfo(surface, view.getMeasuredWidth(), view.getMeasuredHeight());
    final SurfaceInfo current = surfaceState.surface;
    // Keep the texture alive while a listener still uses it
    if (current != null && surface == current.texture && surfaceState.surfaceListener != null) {
      surfaceState.surfaceDelivered = false;
      return false;
    }
    // Returning true lets TextureView release the texture itself.
    return true;
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    final TextureSurfaceHolder surfaceState = this.surfaceState;
    final SurfaceInfo surfaceInfo = new SurfaceInfo(surface, width, height);
    // Same takeover rule as when the surface becomes available, so the listener receives the new
    // size.
    if (surfaceState.surface == null || view.equals((TextureContainer) ViewRegistry.getInstance().current.get())) {
      surfaceState.surfaceDelivered = true;
      surfaceState.surface = surfaceInfo;
      final EventConsumer listener = surfaceState.surfaceListener;
      if (listener != null) {
        listener.accept(surfaceInfo);
      }
    }
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surface) {}
}
