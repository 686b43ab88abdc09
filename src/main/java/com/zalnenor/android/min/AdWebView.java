package com.zalnenor.android.min;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

/**
 * Backing web view used for in-content ads.
 */
public final class AdWebView extends BaseAdWebView {
  public AdWebPresenter presenter;
  public LoadContentTask loadTask;
  /**
   * Set by the web view client once a page finishes; until then, navigation is left to the
   * WebView.
   */
  public boolean pageLoaded = false;

  public AdWebView(Context context, AdRequestContext adLoader, EventConsumer errorHandler,
                   Runnable onWebViewFinished) {
    super(context, adLoader, errorHandler);
    setWebViewClient(new AdWebViewClient(this, adLoader, errorHandler, onWebViewFinished));
  }

  @Override
  public final void setAd(Marker ad) {
    // The ad must be an ImmutableAsset.
    String url = ((ImmutableAsset) ad).uri.toString();
    loadTask =
          new LoadContentTask(
              config,
              ex -> {
                if (errorListener != null) {
                  errorListener.accept(ex);
                }
              },
              addenda -> loadContent(url, (PageContent) addenda));

    // Content is fetched on the thread pool; errors reach errorListener only if one is set when
    // they occur.
    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
  }

  /**
   * Loads the page content with the scheme and host of the origin, or of the url if the origin
   * cannot be parsed, as base URL.
   */
  public final void loadContent(String url, PageContent addenda) {
    Uri uri;
    try {
      uri = Uri.parse(origin);
    } catch (Exception ex) {
      uri = Uri.parse(url);
    }
    // Only scheme and host form the base URL; any port, path and query are dropped.
    String base = uri.getScheme() + "://" + uri.getHost();

    loadDataWithBaseURL(base, addenda.html, addenda.mimeType, addenda.encoding, null);
  }

  @Override
  public final void release() {
    if (this.loadTask != null) {
      // cancel(false) does not interrupt a fetch that is already running.
      this.loadTask.cancel(false);
    }

    if(this.presenter != null) {
      this.presenter.release();
    }

    // The view is destroyed last, after the task and presenter are released.
    this.destroy();
  }
}
