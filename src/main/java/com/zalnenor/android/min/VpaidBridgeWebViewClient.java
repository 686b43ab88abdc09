/*
 * Reports page load failures of the VPAID bridge web view to the bridge's error listener as an
 * IOException whose message holds the error description, the error code and the failing URL.
 */
package com.zalnenor.android.min;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.util.Locale;

public final class VpaidBridgeWebViewClient extends WebViewClient {
    public final VpaidWebView bridge;

    public VpaidBridgeWebViewClient(VpaidWebView vpaidWebView) {
        this.bridge = vpaidWebView;
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        EventConsumer eventConsumer = this.bridge.errorListener;
        // When no listener is set, the error is dropped.
        if (eventConsumer != null) {
            eventConsumer.accept(new IOException(String.format(Locale.getDefault(), "Failed loading VPAID Bridge: %s (%d) (%s)", new Object[]{description, Integer.valueOf(errorCode), failingUrl})));
        }
    }
}
