package com.zalbevel.emulator.terminal_window.webview_window;

import android.app.Activity;
import android.widget.RelativeLayout;

import app.ui.CustomWebView;
import com.zalbevel.coreapi.ZalbeVelApi;
import com.zalbevel.emulator.service.ZalbeVelService;
import config.HostConnection;

/**
 * The web page of a host session, shown on the second page of the terminal pager.
 */
public final class WebViewLayout extends RelativeLayout {
    public final HostConnection hostConnection;
    public final CustomWebView webView;

    public WebViewLayout(Activity activity, ZalbeVelService service, HostConnection hostConnection) {
        super(activity);
        this.hostConnection = hostConnection;
        webView = new CustomWebView(activity);
        webView.addJavascriptInterface(new JSFunctions(webView, service, hostConnection.session), JSFunctions.JAVASCRIPT_OBJECT_NAME);
        addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * With returnValue the script's result goes back to the engine as the widget attribute result.
     */
    public final void executeJavascript(String script, boolean returnValue) {
        if (returnValue) {
            webView.evaluateJavascript(script, value -> ZalbeVelApi.INSTANCE.widgetAttributeResult(value));
        } else {
            webView.evaluateJavascript(script, null);
        }
    }

    public final void loadHtmlContent(String html, String baseUrl) {
        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
    }

    public final void loadWidgetHTMLPage(String url, String baseUrl) {
        webView.loadUrl(url);
    }
}
