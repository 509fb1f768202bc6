/*
 * Keeps link navigation inside the WebView and marks the CustomWebView's page as loaded once
 * loading finishes. Both URL-override callbacks reload the URL in the given view and return true,
 * so the system does not handle the link. Page start and page finish are logged to file through
 * ZalbeVelApi.
 */
package app.ui;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import logging.Logger2;

import com.zalbevel.coreapi.ZalbeVelApi;

public final class CustomWebViewClient extends WebViewClient {
    public final CustomWebView webView;

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // On a CustomWebView this is the overridden loadUrl, so each followed link also stops the
        // current load, advances the counter and clears pageLoaded.
        view.loadUrl(url);
        return true;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        view.loadUrl(request.getUrl().toString());
        return true;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        ZalbeVelApi.INSTANCE.logToFile("CustomWebView", "widgets: page started: url: " + url);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        ZalbeVelApi.INSTANCE.logToFile("CustomWebView", "widgets: page finished: url: " + url);
        // The flag is set on the view passed to the constructor, not on the view argument, under
        // the lock that CustomWebView's load methods hold.
        synchronized (CustomWebView.LOCK) {
            this.webView.pageLoaded = true;
            Logger2.logDebug("CustomWebView", "widgets: onPageFinished(): true");
        }
    }

    public CustomWebViewClient(CustomWebView customWebView) {
        super();
        this.webView = customWebView;
    }
}
