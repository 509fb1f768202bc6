package com.zalbevel.emulator.select_pph;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import config.ConfigurationManager;
import app.dialogs.MessageDialog;
import app.dialogs.MessageDialog2;
import callbacks.CalibrateCallback;
import app.dialogs.UiActionTask;
import util.StyleableAttrs;

/**
 * One class serves several callbacks; kind selects what onNegative does.
 */
public final class SelectPphCallbacks implements MessageDialog.ResultCallback, CalibrateCallback, ActivityResultCallback<ActivityResult>, MessageDialog2.NegativeCallback {

	public final SelectPPH pph;
	public final int kind;

	@Override
	public void onNegative() {
		switch (kind) {
			case 0:
				// Every queued action is dropped, so the profile list is what shows next.
				pph.pendingActions.clear();
				pph.pendingActions.add(new SelectPPH.PendingAction(SelectPPH.ACTIONS.SHOW_PROFILES, false));
				pph.executeNextAction(21);
				break;
			case 4:
				pph.licensingDialog = null;
				pph.startLicenseActivity(null);
				pph.setUserClickAllowedDefault(true);
				break;
			default:
				pph.setUserClickAllowedDefault(true);
				// Any kind other than 0 and 4 resets the status and releases the scanner; release
				// failures are ignored.
				pph.status = SelectPPHBase.ACTIVITY_STATUS.NONE;
				try {
					pph.scannerManager2.release();
				} catch (Exception ignored) {
				}
				break;
		}
	}

	public SelectPphCallbacks(SelectPPH pph, int kind) {
		this.kind = kind;
		this.pph = pph;
	}

	@Override
	public void onActivityResult(ActivityResult result) {
		Intent data = result.getData();
		if (data != null && data.getExtras() != null) {
			// Result code -3339 carries a calibrate result and 777 a network check result. Other
			// codes, and results without extras, are ignored.
			if (result.getResultCode() == -3339) {
				Bundle bundle = data.getExtras();
				pph.setUserClickAllowed("doWhenCalibrateTerminates", true);
				SelectPPH.HostLoadRunnable r;
				if (bundle == null) {
					pph.pendingActions.add(new SelectPPH.PendingAction(SelectPPH.ACTIONS.SHOW_HOSTS));
					pph.executeNextAction(12);
				} else {
					boolean asrstate = bundle.getBoolean("asrstate", false);
					// A missing result key gives -1, which reaches the default branch and loads
					// nothing.
					int result_key = bundle.getInt("result", -1);
					boolean load_profile = true;
					SelectPphActionTask task = new SelectPphActionTask(pph, 6);
					ConfigurationManager configuration = pph.configuration;
					// Passed to HostLoadRunnable: 0 when already calibrated, 555 after a fresh
					// calibration.
					int mode = 0;
					switch (result_key) {
						case 3:
							pph.zalbeVelApi.logError("SelectPPH", "pph:voices:errors: Calibrate result: vocal engine failure");
							pph.emulatorService.handleApiError(0, 2, 3, 30, configuration.getString2(229), null, 0);
							pph.autoLoadProcess = false;
							pph.unloadTask = pph.new UnloadTask();
							pph.unloadTask.execute(false);
							pph.handleBack(SelectPPH.ACTIONS.SHOW_HOSTS);
							load_profile = false;
							break;
						case 1:
							pph.zalbeVelApi.logInfo("SelectPPH", "pph:voices: Calibrate result: Already Calibrated");
							mode = 0;
							break;
						case 0:
							pph.zalbeVelApi.logInfo("SelectPPH", "pph:voices: Calibrate result: OK");
							mode = 555;
							break;
						case 2:
							pph.zalbeVelApi.logError("SelectPPH", "pph:voices: Calibrate result: package not installed");
							pph.emulatorService.handleApiError(0, 2, 3, 30, configuration.getString2(190), null, 0);
							pph.autoLoadProcess = false;
							pph.handleBack(SelectPPH.ACTIONS.SHOW_PROCESSES);
							load_profile = false;
							break;
						default:
							pph.zalbeVelApi.logWarning("SelectPPH", "pph:voices:warnings: unknown Calibrate result");
							load_profile = false;
							break;
					}
					// Only calibrate results 0 and 1 get here with load_profile true. runAfter is
					// given task 6, which disconnects the SDK connection.
					if (load_profile) {
						r = pph.new HostLoadRunnable(asrstate, mode);
						StyleableAttrs.runAfter(pph.emulatorService, task, r);
					}
				}
			} else if (result.getResultCode() == 777) {
				int networkResult = data.getExtras().getInt("result");
				// Network results other than 4 and 5 are ignored.
				switch (networkResult) {
					case 5:
						pph.networkCheckSkipped = true;
						pph.handleBack(SelectPPH.ACTIONS.SHOW_PROCESSES);
						break;
					case 4:
						pph.populateProcessesList();
						pph.executeNextAction(25);
						break;
				}
			}
		}
	}

	/**
	 * Closing a dialog: the error dialog (kind 3) is handled here, the other dialogs the way their
	 * negative answer is.
	 */
	@Override
	public void onResult(boolean ignore) {
		if (kind != 3) {
			onNegative();
			return;
		}
		// A fatal error dialog quits the activity. Otherwise brightness is restored from the
		// profile, the dialog is cleared, and clicks are re-enabled only when retryAfterError
		// returns false.
		if (pph.errorDialog.fatal) {
			pph.quit();
		} else {
			if (pph.currentProfile != null) {
				pph.setBrightness(pph.currentProfile.getBrightnessTime(), pph.currentProfile.getBrightnessLevel());
			}
			pph.dialogShowing = false;
			pph.errorDialog = null;
			if (!pph.retryAfterError()) {
				pph.setUserClickAllowedDefault(true);
			}
		}
	}

	@Override
	public void onCalibrateRequested(final String name) {
		// Posted to the UI thread so the request is handled there whatever thread delivers it.
		pph.runOnUiThread(new UiActionTask(8, pph, name));
	}

	// The calibration outcome comes back as the calibration activity's result (-3339).
	@Override
	public void calibrationDone(boolean success) {
	}

	@Override
	public void calibrationNotConfigured() {
	}
}
