/*
 * Receives the licensing library's three outcomes for one register call. Each outcome first
 * enables the list again and hides the progress bar that register had changed. On success the
 * license is activated through the API. Without a callback, the result goes to the message dialogs
 * of LicenseRegistration. With a SelectPphDialogListener callback, success hands off to its
 * SelectPPH screen and failures go to its options dialog.
 */
package com.zalbevel.emulator.select_pph;

import android.view.View;

import app.connection.TaskRunner;

/**
 * Handle the result of a Registration attempt.
 * Determine from the result if the registration succeeded and display (or log)
 * an appropriate message.
 */
public final class RegistrationResultHandler implements fr.daltevio.libraries.licensing.sof2go.LicenseClient.LicenseCallback {

	/**
	 * The field is typed as the marker interface and cast back to SelectPphDialogListener where it
	 * is used. null selects the plain message dialogs.
	 */
	public final LicenseRegistration.RegistrationCallback callback;
	public final LicenseRegistration registrar;

	public RegistrationResultHandler(LicenseRegistration registration, SelectPphDialogListener callback) {
		this.registrar = registration;
		this.callback = callback;
	}

	@Override
	public final void onSuccess(String license, String contract) {
		registrar.list.setEnabled(true);
		registrar.progressBar.setVisibility(View.INVISIBLE);

		// Even when the server accepted the code, activateLicense can still return false, and that
		// is reported with message 203.
		boolean result = registrar.api.activateLicense(license, contract);
		if (result) {
			if (this.callback == null) {
				registrar.showMessage(registrar.appState.getString2(202));
			} else {
				SelectPphDialogListener dialogListener = (SelectPphDialogListener) callback;
				SelectPPH selectPph = dialogListener.pph;
				// The Wi-Fi popup of the SelectPPH screen is dismissed and cleared before task 12
				// runs on its UI thread, so wifiPopup must be non-null at this point.
				selectPph.wifiPopup.dismiss();
				selectPph.wifiPopup = null;
				selectPph.runOnUiThread(new TaskRunner(dialogListener, 12));
			}
		} else {
			String message = registrar.appState.getString2(203);
			if (callback == null) {
				registrar.showErrorMessage(message);
			} else {
				((SelectPphDialogListener) callback).showOptionsDialog(message);
			}
		}
	}

	@Override
	public final void onNetworkError(String message) {
		registrar.list.setEnabled(true);
		registrar.progressBar.setVisibility(View.INVISIBLE);

		registrar.api.logInfo("LicenseRegistration", "html msg: " + message);

		// A network error always shows the error dialog. With a callback, the options dialog is
		// shown as well, with the same text.
		registrar.showErrorMessage(registrar.appState.getString2(193));
		if (callback != null) {
			((SelectPphDialogListener) callback).showOptionsDialog(
					registrar.appState.getString2(193));
		}
	}

	@Override
	public final void onError(String message) {
		registrar.list.setEnabled(true);
		registrar.progressBar.setVisibility(View.INVISIBLE);

		// Replace the raw parser error with a readable message
		if (message.equals("parse error")) {
			message = registrar.appState.getString2(194);
		}
		// The message, possibly replaced above, goes to the options dialog when a callback exists
		// and otherwise to an error dialog.
		if (this.callback == null) {
			registrar.showErrorMessage(message);
		} else {
			((SelectPphDialogListener) callback).showOptionsDialog(message);
		}
	}

}
