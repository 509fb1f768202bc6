package app.licensing;

import app.dialogs.UiActionTask;
import com.zalbevel.emulator.select_pph.SelectPPH;
import fr.daltevio.libraries.licensing.HOLicensingCommon;

/**
 * Receives the auto-licensing result of the profile load and hands it to the UI thread, where
 * UiActionTask 10 closes the progress popup and saves or reports the licence.
 */
public final class LicenseListener implements HOLicensingCommon.HOLicenseListener {

    public final SelectPPH activity;

    public LicenseListener(SelectPPH activity) {
        this.activity = activity;
    }

    @Override
    public void onLicenseResult(HOLicensingCommon.HOLicenseDataResult result) {
        activity.runOnUiThread(new UiActionTask(10, this, result));
    }
}
