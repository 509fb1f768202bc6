/*
 * Adapts the success and error callbacks of a Volley string request to a LicenseClient callback.
 * It hands the stored callback, together with the response body or the VolleyError, to the static
 * handlers on LicenseCompanion.
 */
package fr.daltevio.libraries.licensing.sof2go;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class VolleyResponseHandler implements Response.Listener<String>, Response.ErrorListener {

    public final LicenseClient.LicenseCallback callback;

    public VolleyResponseHandler(LicenseClient.LicenseCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(String response) {
        LicenseClient.LicenseCompanion.handleResponse(this.callback, response);
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        LicenseClient.LicenseCompanion.handleNetworkError(this.callback, error);
    }
}
