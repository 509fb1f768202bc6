package app.licensing;

import com.zalbevel.coreapi.ZalbeVelApi;

import config.ConfigurationManager;

public final class HtmlLicenseResponse {

    public String keyPart;
    public String suffixPart;
    public String errorMessage;

    public HtmlLicenseResponse(String html) {
        ConfigurationManager config = ConfigurationManager.INSTANCE;
        ZalbeVelApi api = ZalbeVelApi.INSTANCE;
        String[] parts = html.trim().split("<BR>");
        if (parts.length <= 1) {
            errorMessage = config.getString2(194);
        } else {
            // html contains an error response
            if (parts[0].startsWith("ERROR=")) {
                errorMessage = parts[0] + "\n" + parts[1];
            } else {
                try {
                    // second line: 17 chars + 10 chars + suffix
                    keyPart = parts[1].substring(0, 17);
                    parts[1].substring(17, 27);
                    suffixPart = parts[1].substring(27);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = config.getString2(194);
                }
            }
        }
        if (errorMessage != null)
            api.logInfo("LicensePOSTResponse", "html parse error: " + html);
    }
}
