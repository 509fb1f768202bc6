/*
 * Handles licensing-registration follow-ups for a SelectPPH. reloadProcesses clears the licensing
 * dialog and, when registered, shows processes and re-runs profile options; otherwise it opens the
 * scanner app. showOptionsDialog swaps the wifi popup for a licensing message dialog.
 */
package com.zalbevel.emulator.select_pph;

import app.dialogs.ActionDispatcher;
import app.dialogs.MessageDialog2;

public final class SelectPphDialogListener implements LicenseRegistration.RegistrationCallback {

	public final SelectPPH pph;

	public SelectPphDialogListener(SelectPPH pph) {
		this.pph = pph;
	}

	public static void reloadProcesses(SelectPphDialogListener rn) {
		rn.pph.licensingDialog = null;
		if (rn.pph.zalbeVelApi.isRegistered()) {
			rn.pph.changeView(SelectPPH.ACTIONS.SHOW_PROCESSES);
			rn.pph.loadProfileOptions.processOptions(new SelectPphHolder(rn.pph));
		} else {
			rn.pph.openScannerApp(null);
		}
	}

	public void showOptionsDialog(String message) {
		// wifiPopup must be non-null here, since it is dismissed without a check.
		pph.wifiPopup.dismiss();
		pph.wifiPopup = null;
		MessageDialog2 dialog2 = new MessageDialog2(pph);
		pph.licensingDialog = dialog2;
		dialog2.setErrorTitle(null);
		dialog2.positiveCallback = new ActionDispatcher(this, 7);
		dialog2.setMessage(message);
		dialog2.show();
	}
}
