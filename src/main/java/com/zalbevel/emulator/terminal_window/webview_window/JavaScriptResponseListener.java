/*
 * Carries the outcome of a Volley string request back to the page. Both callbacks fill the shared
 * result holder's code, message and data, log it, then hand that same holder to sendResultToPage
 * on the functions object.
 */
package com.zalbevel.emulator.terminal_window.webview_window;

import logging.Logger2;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvitro.common.LoggerService;

public final class JavaScriptResponseListener implements Response.Listener<String>, Response.ErrorListener {
    public final JavaScriptFunctions scriptFunctions;
    public final JavaScriptFunctions.ResultClass resultHolder;

    public JavaScriptResponseListener(JavaScriptFunctions parent, JavaScriptFunctions.ResultClass inResultHolder) {
        this.scriptFunctions = parent;
        this.resultHolder = inResultHolder;
    }

    @Override public final void onResponse(String response) {
        // Code 0 marks success; the message is cleared in case the holder already held one.
        this.resultHolder.result = 0;
        this.resultHolder.errorMessage = "";
        this.resultHolder.data = response;
        Logger2.log("JavaScriptFunctions", "scripts:javascript: response -> " + response);
        this.scriptFunctions.sendResultToPage(this.resultHolder);
    }

    @Override public final void onErrorResponse(VolleyError iError) {
        // Code -1 with Volley's own message is the fallback, and it is kept if the response body
        // below cannot be read.
        this.resultHolder.result = -1;
        this.resultHolder.errorMessage = iError.getMessage();
        iError.printStackTrace();

        try {
            // When Volley got no network response this throws; the catch only logs, so the earlier
            // message stays.
            String lReturnData = new String(iError.networkResponse.data);
            lReturnData = lReturnData.replace("\n", "<br \\>");
            this.resultHolder.errorMessage = lReturnData;
        } catch (Exception ex) {
            LoggerService.logError("JavaScriptFunctions", "scripts:javascript: error response -> " + ex.getMessage());
            ex.printStackTrace();
        }

        // Null only when Volley gave no message and no body was read; code -2 then marks a failure
        // with no explanation.
        if (resultHolder.errorMessage == null) {
            resultHolder.result = -2;
            resultHolder.errorMessage = "unknown exception";
        }

        LoggerService.logError("JavaScriptFunctions", "scripts:javascript: error response -> " + this.resultHolder.errorMessage);
        this.scriptFunctions.sendResultToPage(this.resultHolder);
    }
}
