package app.licensing;

import android.view.View;

import com.android.volley.Response;
import com.zalbevel.emulator.select_pph.LicenseRegistration;

import config.ConfigurationManager;

public final class LicenseResponseListener implements Response.Listener {

    public final LicenseRegistration owner;

    public LicenseResponseListener(LicenseRegistration owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Object html) {
        LicenseRegistration self = this.owner;
        self.progressBar.setVisibility(View.INVISIBLE);
        self.list.setEnabled(true);
        HtmlLicenseResponse response = new HtmlLicenseResponse((String) html);
        String errorMessage = response.errorMessage;
        if (errorMessage == null) {
            String activationCode = response.keyPart;
            String contractCode = response.suffixPart;
            boolean pending_steps_Registered = self.api.activateLicense(activationCode, contractCode);
            ConfigurationManager config = self.appState;
            if (pending_steps_Registered) {
                self.showMessage(config.getString2(195));
                return;
            }
            errorMessage = config.getString2(203);
        }
        self.showErrorMessage(errorMessage);
    }

}
