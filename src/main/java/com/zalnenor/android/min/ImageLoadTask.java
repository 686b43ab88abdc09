/*
 * Downloads the image for one cache entry and hands the decoded bitmap to every view waiting on
 * it. The request runs on whatever thread calls run, while the cache update and view changes are
 * posted to the loader's handler. On a malformed URI or an HTTP status failure the entry is
 * removed from the cache and waiting views receive a null bitmap.
 */
package com.zalnenor.android.min;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Iterator;

public final class ImageLoadTask implements Runnable {
    public final IconImageLoader loader;
    public final ImageCacheEntry entry;

    public ImageLoadTask(IconImageLoader loader, ImageCacheEntry entry) {
        this.loader = loader;
        this.entry = entry;
    }

    @Override
    public final void run() {
        try {
            final URI uri = new URI(entry.url);
            HttpMethod method = HttpMethod.GET;
            HttpRequest client = new HttpRequest(method, uri, Collections.singletonList(new DefaultMiddleware()));

            final HttpResponse res = client.send(null);
            final byte[] body = res.body;
            // decodeByteArray returns null for bytes it cannot decode; that null is delivered like
            // any bitmap and the entry stays in the cache.
            final Bitmap bitmap = BitmapFactory.decodeByteArray(body, 0, body.length);

            loader.handler.post(() -> setBitmap(bitmap));
        } catch (URISyntaxException | HttpStatusException ignored) {
            // Waiting views get no bitmap, and the entry is dropped so a later view loads the URL again.
            loader.handler.post(() -> {
                loader.cache.remove(entry.url);
                setBitmap(null);
            });
        }
    }

    public final void setBitmap(Bitmap bitmap) {
        entry.bitmap = bitmap;
        entry.loading = false;
        Iterator<WeakReference<AdSlot>> iterator = entry.listeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<AdSlot> item = iterator.next();
            final AdSlot slot = item.get();
            if (slot != null) {
                IconImageView iconImageView = (IconImageView) slot;
                iconImageView.setImageBitmap(bitmap);
            }
            // Every reference is removed whether or not its view was collected, so this entry sets
            // each waiting view at most once.
            iterator.remove();
        }
    }

}
