/*
 * Bundles what icon loads share: one worker thread, a URL-keyed cache and a main-thread handler.
 */
package com.zalnenor.android.min;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared icon image cache keyed by URL. Loads run on one background thread. IconImageView creates
 * the instance lazily.
 */
public final class IconImageLoader {
    public static IconImageLoader instance;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final HashMap<String, ImageCacheEntry> cache = new HashMap<>();
    /**
     * Bound to the main looper, so work posted from the executor thread runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
}
