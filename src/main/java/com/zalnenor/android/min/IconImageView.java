/*
 * Shows an ad icon at a fixed 16 dp square, starting hidden, with its bitmap taken from a shared
 * loader whose cache is keyed by URL; it also keeps a tracker wrapping the given action.
 */
package com.zalnenor.android.min;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public final class IconImageView extends ImageView implements AdSlot {
    public final ClickTracker clickHandler;
    public final Marker2 model;

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Whatever size the caller passes is overwritten with 16 dp on both axes.
        params.width = PixelConverter.dpToPx(16);
        params.height = PixelConverter.dpToPx(16);
        super.setLayoutParams(params);
    }

    public IconImageView(Context context, Marker2 model, Runnable onClickAction) {
        super(context);
        this.model = model;

        setScaleType(ScaleType.FIT_CENTER);
        setVisibility(View.GONE);
        if (IconImageLoader.instance == null) {
            IconImageLoader.instance = new IconImageLoader();
        }
        IconImageLoader loader = IconImageLoader.instance;
        // The model must be an IconModel, and its resource URL is the cache key.
        String url = ((IconModel) model).resource.url;
        ImageCacheEntry cachedImage = loader.cache.get(url);
        // The first view for a URL creates the entry and starts a background load, views arriving
        // during that load wait as weak listeners, and a finished entry is applied at once.
        if (cachedImage == null) {
            cachedImage = new ImageCacheEntry(url, this);
            loader.cache.put(url, cachedImage);
            loader.executor.execute(new ImageLoadTask(loader, cachedImage));
        } else if (cachedImage.loading) {
            cachedImage.listeners.add(new WeakReference<>(this));
        } else {
            setImageBitmap(cachedImage.bitmap);
        }

        clickHandler = new ClickTracker(onClickAction);
    }
}
