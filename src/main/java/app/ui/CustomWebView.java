/*
 * A WebView preset for full-width, non-zooming, JavaScript-enabled content that keeps track of
 * each load. Every load method stops the current load, advances loadCounter, stores the counter's
 * previous value as the view tag and clears pageLoaded. CustomWebViewClient sets pageLoaded back
 * to true when a page finishes, and setLastPageLoaded can set it directly. These updates run under
 * one static LOCK shared by every instance. Console messages from the page are logged and passed
 * to an optional OnConsoleListener.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import logging.Logger2;

import com.zalbevel.coreapi.ZalbeVelApi;

import java.util.Map;

public final class CustomWebView extends WebView {
    /**
     * Static, so the loads, initialization and page-finished updates of all instances serialize on
     * this one monitor.
     */
    public static final Object LOCK = new Object();
    /**
     * Starts at 1, and each load raises it by one, tagging the view with the value before the
     * raise. Trace: after initialize the counter is 1 and the tag 1; the first load gives counter
     * 2 and tag 1; the second gives counter 3 and tag 2.
     */
    public Integer loadCounter;
    /**
     * True after initialization. Each load sets it to false until the page finishes or
     * setLastPageLoaded changes it.
     */
    public boolean pageLoaded;
    public OnConsoleListener consoleListener;

    /**
     * Resets the counter, tag, flag and listener and replaces both clients, so calling it again
     * discards all earlier state.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final void initialize() {
        loadCounter = 1;
        setTag(loadCounter);
        pageLoaded = true;
        consoleListener = null;
        setWebViewClient(new CustomWebViewClient(this));
        setFocusable(false);
        setFocusableInTouchMode(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setInitialScale(1);
        setPadding(0, 0, 0, 0);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportMultipleWindows(false);
        settings.setSupportZoom(false);
        settings.setAppCacheEnabled(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Cached resources are used even when stale. The clearCache(true) at the end empties the
        // cache, so nothing cached earlier is reused.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public final boolean onConsoleMessage(ConsoleMessage message) {
                String javascriptConsole = message.lineNumber() + ": " + message.message();
                ZalbeVelApi.INSTANCE.logError("CustomWebView", "javascript:widgets: CONSOLE.LOG --> " + javascriptConsole);
                // The field is read on each message, so a listener set later through
                // setOnConsoleListener still receives messages.
                OnConsoleListener listener = CustomWebView.this.consoleListener;
                if (listener != null) {
                    listener.onConsoleMessage(message.lineNumber(), message.message());
                }
                return super.onConsoleMessage(message);
            }

            @Override
            public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Alerts keep the default WebChromeClient behaviour.
                return super.onJsAlert(view, url, message, result);
            }
        });
        clearCache(true);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Every long click is consumed, so the view's default long-press handling never runs.
        setOnLongClickListener(new LongClickConsumer());
    }

    public CustomWebView(Activity activity) {
        super(activity);
        // initialize runs under LOCK so it cannot interleave with another instance's load or
        // page-finished update.
        synchronized (LOCK) {
            initialize();
        }
    }

    @Override
    public final void loadData(String data, String mimeType, String encoding) {
        synchronized (LOCK) {
            stopLoading();
            // All four load overrides share these steps. CustomWebViewClient also navigates
            // through loadUrl, so followed links advance the counter too.
            loadCounter++;
            setTag(loadCounter - 1);
            Logger2.logDebug("CustomWebView", "widgets: loadData #1: <data>...");
            pageLoaded = false;
            super.loadData(data, mimeType, encoding);
        }
    }

    @Override
    public final void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        synchronized (LOCK) {
            stopLoading();
            loadCounter++;
            setTag(loadCounter - 1);
            Logger2.logDebug("CustomWebView", "widgets: loadData #2: " + baseUrl);
            pageLoaded = false;
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    @Override
    public final void loadUrl(String url) {
        synchronized (LOCK) {
            stopLoading();
            loadCounter++;
            setTag(loadCounter - 1);
            Logger2.logDebug("CustomWebView", "widgets: loadUrl #2: " + url);
            pageLoaded = false;
            super.loadUrl(url);
        }
    }

    @Override
    public final void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        synchronized (LOCK) {
            stopLoading();
            loadCounter++;
            setTag(loadCounter - 1);
            Logger2.logDebug("CustomWebView", "widgets: loadUrl #1: " + url);
            pageLoaded = false;
            super.loadUrl(url, additionalHttpHeaders);
        }
    }

    /**
     * Sets the flag directly, under the same lock that the load methods use.
     */
    public void setLastPageLoaded(boolean isLastPageLoaded) {
        synchronized (LOCK) {
            Logger2.logDebug("CustomWebView", "widgets: setLastPageLoaded: " + isLastPageLoaded);
            this.pageLoaded = isLastPageLoaded;
        }
    }

    /**
     * Not synchronized; the chrome client reads this field on each console message.
     */
    public void setOnConsoleListener(OnConsoleListener onConsoleListener) {
        this.consoleListener = onConsoleListener;
    }

    public interface OnConsoleListener {
        void onConsoleMessage(int lineNumber, String message);
    }
}
