/*
 * Image view that loads a bitmap from a URL in the background and scales it to fit inside the
 * view, keeping its aspect ratio.
 */
package com.zalnenor.android.min;

import android.content.Context;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.net.URI;
import java.util.Collections;

public final class ScaledImageView extends ImageView {
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Height always wraps the content, so adjustViewBounds can size the view from the image.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        super.setLayoutParams(params);
    }

    public ScaledImageView(Context context, URI url) {
        super(context);

        setScaleType(ScaleType.CENTER_INSIDE);
        setAdjustViewBounds(true);

        // Loads run on the shared AsyncTask thread pool. Load errors are ignored.
        new BitmapLoader(this::setImageBitmap, e -> {
        }, Collections.emptyMap()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }
}
