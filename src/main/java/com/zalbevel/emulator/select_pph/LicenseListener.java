package com.zalbevel.emulator.select_pph;

import app.dialogs.UiActionTask;
import fr.daltevio.libraries.licensing.HOLicensingCommon;

public final class LicenseListener implements HOLicensingCommon.HOLicenseListener {

	public final SelectPPH activity;

	public LicenseListener(SelectPPH activity) {
		this.activity = activity;
	}

	// The result comes on the auto-licensing thread; the popup and dialogs need the UI thread.
	@Override
	public void onLicenseResult(HOLicensingCommon.HOLicenseDataResult result) {
		activity.runOnUiThread(new UiActionTask(10, this, result));
	}
}
