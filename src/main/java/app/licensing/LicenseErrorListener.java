package app.licensing;

import android.view.View;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalbevel.coreapi.ZalbeVelApi;
import com.zalbevel.emulator.select_pph.LicenseRegistration;

import config.ConfigurationManager;

public final class LicenseErrorListener implements Response.ErrorListener {
    public final LicenseRegistration owner;

    public LicenseErrorListener(LicenseRegistration owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        LicenseRegistration self = this.owner;
        self.list.setEnabled(true);
        self.progressBar.setVisibility(View.INVISIBLE);
        ZalbeVelApi api = self.api;
        NetworkResponse errorResponse = error.networkResponse;
        if (errorResponse != null)
            api.logInfo("LicenseRegistration", "html err: " + errorResponse.statusCode);
        api.logInfo("LicenseRegistration", "html msg: " + error.getMessage());
        api.logInfo("LicenseRegistration", "html url: http://license.vendor.example/LicenseRequestAkCP.php");
        ConfigurationManager config = self.appState;
        self.showErrorMessage(config.getString2(193));
    }
}
