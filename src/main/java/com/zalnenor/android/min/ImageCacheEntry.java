/*
 * Cache record for one image URL, holding the decoded bitmap, a loading flag that starts true, and
 * weak references to waiting views, beginning with the view that created it.
 */
package com.zalnenor.android.min;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.HashSet;

public final class ImageCacheEntry {
    public final HashSet<WeakReference<AdSlot>> listeners;
    public Bitmap bitmap;
    public final String url;
    public boolean loading = true;

    public ImageCacheEntry(String url, IconImageView iconImageView) {
        this.url = url;
        this.listeners = new HashSet<>();
        this.listeners.add(new WeakReference<>(iconImageView));
    }
}
