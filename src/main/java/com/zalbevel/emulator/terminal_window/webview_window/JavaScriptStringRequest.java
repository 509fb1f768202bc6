/*
 * A Volley string request whose headers and body come from the caller instead of Volley defaults,
 * with success and error both going to JavaScriptResponseListener.
 */
package com.zalbevel.emulator.terminal_window.webview_window;

import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class JavaScriptStringRequest extends StringRequest {
    public final HashMap headers;
    /**
     * Kept apart from the method passed to super; only this copy decides how getBody builds the
     * body.
     */
    public final int method;
    public final String body;

    public JavaScriptStringRequest(int method, String url, JavaScriptResponseListener listener, JavaScriptResponseListener errorListener,
            HashMap headers, int method2, String body) {
        super(method, url, listener, errorListener);
        this.headers = headers;
        this.method = method2;
        this.body = body;
    }

    @Override
    public final byte[] getBody() throws AuthFailureError {
        // With stored method 3 the default StringRequest body is used; any other value sends body
        // as UTF-8 bytes, so body must then be non-null.
        if (this.method == 3) {
            return super.getBody();
        }
        return this.body.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public final String getBodyContentType() {
        return super.getBodyContentType();
    }

    @Override
    public final Map<String, String> getHeaders() {
        return this.headers;
    }

    @Override
    public final Map<String, String> getParams() throws AuthFailureError {
        return super.getParams();
    }
}
