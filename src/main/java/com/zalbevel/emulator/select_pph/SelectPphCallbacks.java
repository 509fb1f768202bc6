/*
 * Routes SelectPPH dialog, calibration and activity-result callbacks by a kind number fixed at
 * construction. onNegative and onResult handle dialog answers, and onResult forwards every kind
 * but 3 to onNegative. onActivityResult reacts to the calibration result code -3339 and the
 * network result code 777. onCalibrateRequested posts its work to the UI thread.
 */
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
import app.util.StyleableAttrs;

public final class SelectPphCallbacks implements MessageDialog.ResultCallback, CalibrateCallback, ActivityResultCallback<ActivityResult>, MessageDialog2.NegativeCallback {

	public final SelectPPH pph;
	/**
	 * Selects the onNegative and onResult behaviour: 0, 3 and 4 are special, and every other value
	 * takes the default path.
	 */
	public final int kind;

	@Override
	public void onNegative() {
		switch (kind) {
			case 0:
				// Clears every queued action, so SHOW_PROFILES is the only one left when the queue
				// is run.
				pph.actionsToDo.clear();
				pph.actionsToDo.add(new SelectPPH.PendingAction(SelectPPH.ACTIONS.SHOW_PROFILES, false));
				pph.executeNextAction(21);
				break;
			case 4:
				pph.licensingDialog = null;
				pph.openScannerApp(null);
				pph.allowUserClick(true);
				break;
			default:
				pph.allowUserClick(true);
				pph.status = SelectPPHBase.ACTIVITY_STATUS.NONE;
				// A failing release is ignored, so clicks and the NONE status are restored
				// regardless.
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
		// Results without data or extras are ignored for every result code.
		if (data != null && data.getExtras() != null) {
			if (result.getResultCode() == -3339) {
				Bundle bundle = data.getExtras();
				// Clicks are re-enabled for every calibration result before it is examined.
				pph.allowUserClick("doWhenCalibrateTerminates", true);
				SelectPPH.HostLoadRunnable r;
				if (bundle == null) {
					pph.actionsToDo.add(new SelectPPH.PendingAction(SelectPPH.ACTIONS.SHOW_HOSTS));
					pph.executeNextAction(12);
				} else {
					boolean asrstate = bundle.getBoolean("asrstate", false);
					// A missing result key reads as -1 and falls to the default branch, which
					// loads no profile.
					int result_key = bundle.getInt("result", -1);
					boolean load_profile = true;
					SelectPphActionTask task = new SelectPphActionTask(pph, 6);
					ConfigurationManager configuration = pph.layoutState;
					int mode = 0;
					// Results 0 and 1 differ only in mode: 0 (OK) passes 555 to HostLoadRunnable
					// and 1 (already calibrated) passes 0. Results 2 and 3 report an error and
					// stop auto-loading.
					switch (result_key) {
						case 3:
							pph.zalbeVelApi.logError("SelectPPH", "pph:voices:errors: Calibrate result: vocal engine failure");
							pph.service.handleApiError(0, 2, 3, 30, configuration.getString2(229), null, 0);
							pph.autoLoadProcess = false;
							// Result 3 also unloads the process with a new ProcessUnloadTask and
							// returns to the hosts screen, while result 2 only returns to
							// processes.
							pph.unloadProcessTask = pph.new ProcessUnloadTask();
							pph.unloadProcessTask.execute(false);
							pph.handleAction(SelectPPH.ACTIONS.SHOW_HOSTS);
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
							pph.service.handleApiError(0, 2, 3, 30, configuration.getString2(190), null, 0);
							pph.autoLoadProcess = false;
							pph.handleAction(SelectPPH.ACTIONS.SHOW_PROCESSES);
							load_profile = false;
							break;
						default:
							pph.zalbeVelApi.logWarning("SelectPPH", "pph:voices:warnings: unknown Calibrate result");
							load_profile = false;
							break;
					}
					// Only calibrate results 0 and 1 get here with load_profile true. afterCalibration is
					// given task 6, which resumes the SDK scanner.
					if (load_profile) {
						r = pph.new HostLoadRunnable(asrstate, mode);
						StyleableAttrs.afterCalibration(pph.service, task, r);
					}
				}
			} else if (result.getResultCode() == 777) {
				// Only results 5 and 4 act; any other value, or a missing key read as 0, does
				// nothing.
				int networkResult = data.getExtras().getInt("result");
				switch (networkResult) {
					case 5:
						pph.mSkipNetworkCheck = true;
						pph.handleAction(SelectPPH.ACTIONS.SHOW_PROCESSES);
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
		// An error dialog marked close-after-display quits the activity. Otherwise brightness is restored from the
		// profile, the dialog is cleared, and clicks are re-enabled only when retryAfterError
		// returns false.
		if (pph.errorDialog.dismissOnTouch) {
			pph.exitZalbeVel();
		} else {
			if (pph.activeProfile != null) {
				pph.applyBrightness(pph.activeProfile.getBrightnessTime(), pph.activeProfile.getBrightnessLevel());
			}
			pph.mZalbeVelQ = false;
			pph.errorDialog = null;
			if (!pph.hasPendingError()) {
				pph.allowUserClick(true);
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
