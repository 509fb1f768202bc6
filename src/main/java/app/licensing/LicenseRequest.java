package app.licensing;

import com.android.volley.toolbox.StringRequest;
import com.zalbevel.emulator.select_pph.LicenseRegistration;

import config.ConfigurationManager;

import fr.daltevio.libraries.licensing.HOLicensingCommon;

import java.net.URI;

import java.util.HashMap;
import java.util.Map;

public final class LicenseRequest extends StringRequest {

    public final LicenseRegistration owner;

    public LicenseRequest(LicenseRegistration owner, LicenseResponseListener onResponse, LicenseErrorListener onError) {
        // The request goes to the host of the licensing server set in the settings.
        super(Method.POST, URI.create(HOLicensingCommon.Companion.getURL(owner.configuration.readString("sjbbfisses")))
                .resolve("/LicenseRequestAkCP.php").toString(), onResponse, onError);
        this.owner = owner;
    }

    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        ConfigurationManager config = this.owner.appState;
        String muid = config.muid;
        params.put("txtLicType", "70");
        params.put("txtMuidNumber", "1");
        params.put("txtMuid_0", muid);
        return params;
    }
}
