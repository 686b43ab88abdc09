package com.zalnenor.android.min;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;

/**
 * Web view client for ad web views.
 */
public final class AdWebViewClient extends WebViewClient {
  public final AdWebView webView;
  public final Runnable onFinished;
  public final AdRequestContext listener;
  public final EventConsumer errorHandler;

  public AdWebViewClient(AdWebView webView, AdRequestContext listener, EventConsumer errorHandler, Runnable onFinished) {
    this.webView = webView;
    this.listener = listener;
    this.errorHandler = errorHandler;
    this.onFinished = onFinished;
  }

  @Override
  public final void onPageFinished(WebView view, String url) {
    // On the initial page load, tell the WebView that it has finished loading and report loaded.
    webView.pageLoaded = true;
    // This runs on every finished load; with a listener set, each call replaces the presenter with
    // a new one.
    if (webView.loadedListener != null) {
      //Create a new presenter and pass it to the listener.
      webView.presenter = new AdWebPresenter(listener, errorHandler, onFinished);
      webView.loadedListener.accept(webView.presenter);
    }
  }

  @Override
  public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    if (webView.errorListener != null) {
      // Load errors reach the listener as an IOException carrying the description and code.
      webView.errorListener.accept(new IOException(description + ": " + errorCode));
    }
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    // Navigation before the page has finished loading is left to the WebView.
    if (!webView.pageLoaded) {
      return false;
    }

    try {
      // The click-out listener runs before the external activity is started.
      if (webView.clickOutListener != null) {
        webView.clickOutListener.run();
      }

      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      // NEW_TASK is needed because the view's context may not be an Activity.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      webView.getContext().startActivity(intent);
      // Returning true stops the WebView from loading the URL itself.
      return true;
    } catch (Exception ex) {
      // If no activity can be started, the WebView loads the URL itself; the click-out listener
      // may already have run.
      return false;
    }
  }
}
