/*
 * Drives one licensing registration attempt. The constructor subscribes the object to the EventBus
 * and installs listeners on the service's scanner manager and client registry, so a read from
 * either source arrives in eventBroadcastResult as a UIEventBCResponse. eventBroadcastResult
 * splits a scanned code into the fields of the dialog held in `dialog`, and uses the contract
 * layout when a fifth field is present. RegistrationForm inflates one of two layouts and assembles
 * or checks the typed code. register dismisses the dialog and passes the code to the licensing
 * library with a RegistrationResultHandler. cleanUp has to be called to unsubscribe, disable the
 * scanners and notify onCancel.
 */
package com.zalbevel.emulator.select_pph;

import android.app.Activity;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obvitro.common.LoggerService;
import com.zalbevel.coreapi.ZalbeVelApi;
import com.zalbevel.emulator.R;
import com.zalbevel.emulator.application.TnxApplication;
import com.zalbevel.emulator.events.UIEventBCResponse;
import com.zalbevel.emulator.events.UIEventScannerData;
import com.zalbevel.emulator.service.ZalbeVelService;

import app.connection.BarScanner;
import app.connection.VoiceEventListener;
import app.dialogs.ActionDispatcher;
import app.dialogs.MessageDialog;
import app.dialogs.PreferencesStore;
import app.licensing.MaxLengthWatcher;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import config.ConfigurationManager;
import fr.daltevio.libraries.scanner.ScannerListener;
import fr.daltevio.libraries.scanner.ScannerManager;
import logging.Logger2;

import java.util.LinkedList;

import org.greenrobot.eventbus.ThreadMode;

public final class LicenseRegistration {

	public final ConfigurationManager appState;

	public final ListView list;

	public final ProgressBar progressBar;

	public final ZalbeVelService service;

	public final ScannerManager scannerManager;

	public final ZalbeVelApi api;

	/**
	 * The preferences singleton that register reads a stored value from.
	 */
	public final PreferencesStore configuration = PreferencesStore.INSTANCE;

	public final Activity activity;

	/**
	 * The caller sets this field after building the dialog. eventBroadcastResult ignores scans
	 * while it is null, and cleanUp resets it to null.
	 */
	public AlertDialog dialog;

	public RegistrationListener listener;

	public LicenseRegistration(ListView list) {
		// This constructor creates its own ProgressBar from the list's context instead of taking
		// one from the caller.
		this(list, new ProgressBar(list.getContext()));
	}

	public LicenseRegistration(ListView list, ProgressBar progressBar) {
		// Connection and error callbacks are ignored. Only scanned data is used, and it is passed
		// to eventBroadcastResult directly rather than through the EventBus.
		ScannerListener scannerListener = new ScannerListener() {
			@Override
			public final void onScannerData(String scannerId, String data, int length, int sym) {
				LoggerService.d("LicenseRegistration",
					"scanners: onScannerData(" + scannerId + "): " + sym + ": " + data);
				UIEventBCResponse response = new UIEventBCResponse(5, "scanner");
				response.setData(data);
				response.setType(sym);
				response.setLength(length);
				eventBroadcastResult(response);
			}

			@Override
			public final void onScannerConnected(String scannerId, String name, String info) {
			}

			@Override
			public final void onScannerDisconnected(String scannerId, String name, String info) {
			}

			@Override
			public final void onScannerError(String scannerId, int code, String message) {
			}
		};
		this.list        = list;
		this.progressBar = progressBar;
		// The list's context is cast to Activity and its application to TnxApplication. Any other
		// context throws ClassCastException here.
		this.activity    = (Activity) list.getContext();
		this.service     = ((TnxApplication) activity.getApplication()).service;
		this.appState    = ConfigurationManager.INSTANCE;
		this.api         = ZalbeVelApi.INSTANCE;

		LinkedList<String> pendingSteps = SelectPPH.pendingSteps;
		this.scannerManager = service.scannerManager;
		scannerManager.setOnScannerListener(scannerListener);
		// scannerListenerSdk is an instance-field initializer, so it is already set when the
		// constructor body runs. This call replaces whatever listener the registry had, and
		// LicenseActivity restores its own in onCancel.
		service.clientRegistry.setListener(scannerListenerSdk);
		// The instance stays subscribed to the EventBus, and so reachable from it, until cleanUp
		// unregisters it.
		EventBus.getDefault().register(this);
	}

	/**
	 * Enable or disable SDK/Scanners, based on boolean flag
	 *
	 * @param enabled Enable the Scanners
	 */
	public final void setScannersEnabled(boolean enabled) {
		// With enabled set, the SDK scanner's beeping is turned off. With enabled cleared, its
		// startScan is called. If no "SDK" scanner exists, only the scanner manager is switched.
		BarScanner barSdk = (BarScanner) service.clientRegistry.findScanner("SDK");
		if (barSdk != null) {
			if (enabled) {
				barSdk.setBeeping(false);
			} else {
				barSdk.startScan();
			}
		}
		// Scanner manager
		if (enabled) {
			scannerManager.enableScanners();
		} else {
			scannerManager.disableScanners();
		}
	}

	/**
	 * Show a simple Information Message on a Dialog
	 * @param message  The formatted message
	 */
	public final void showMessage(String message) {
		MessageDialog dialog = new MessageDialog(activity, 0);
		dialog.showMessage(message);
		// The result callback is attached after the message has been shown.
		dialog.resultCallback = new ActionDispatcher(this, 6);
	}

	/**
	 * Show a simple Error Message on a Dialog
	 * @param errorMessage  The formatted message
	 */
	public final void showErrorMessage(String errorMessage) {
		new MessageDialog(activity, 2).showMessage(errorMessage);
	}

	/**
	 * Register this Emulator with the licensing server.
	 *
	 * @param code Registration code read from a scanner or entered manually
	 * @param callback Callback to be called when registration succeeds/fails
	 */
	public final void register(String code, SelectPphDialogListener callback) {
		// register disables the list and shows the progress bar only when a dialog is open. Every
		// RegistrationResultHandler outcome enables the list again and hides the bar.
		list.setEnabled(false);
		if (dialog != null) {
			progressBar.setVisibility(View.VISIBLE);
			dialog.dismiss();
		}

		api.logToFile("LicenseRegistration", "Registering with RC");

		// The code goes to the licensing library together with the device muid and a stored
		// preference value. The outcome arrives in onSuccess, onNetworkError or onError of the
		// handler.
		fr.daltevio.libraries.licensing.sof2go.LicenseClient.LicenseCompanion.validateRegistrationCode(activity, code,
				appState.muid, configuration.readString("sjbbfisses"), new RegistrationResultHandler(this, callback));
	}

	/**
	 * The length filter caps input at 200 characters whatever maxLength is. maxLength and the next
	 * view go only to the returned watcher, which is not attached here, so the caller has to add
	 * it to the field.
	 */
	public static MaxLengthWatcher prepareField(EditText field, KeyEvent.Callback next, int maxLength) {
		field.setText("");
		field.setVisibility(View.VISIBLE);
		field.setFilters(new InputFilter[] {new InputFilter.LengthFilter(200)});
		return new MaxLengthWatcher(maxLength, field, next);
	}

	/**
	 * An inner class: it needs an outer registration (registration.new RegistrationForm) for its
	 * activity and appState.
	 */
	public final class RegistrationForm {
		public final boolean isContract;

		public final View view;

		public final EditText code1;

		public final EditText code2;

		public final EditText code3;

		public final EditText code4;

		public EditText code5;

		public EditText activationKey;

		public LinearLayout activationKeyHolder;

		public RegistrationForm(boolean isContract) {
			this.isContract = isContract;
			LayoutInflater inflater = LayoutInflater.from(activity);
			if (isContract) {
				// Only the contract layout provides code5, and only the code layout provides the
				// activation key and its holder. The field that does not belong to the chosen
				// layout stays null.
				view = inflater.inflate(R.layout.license_registration_contract, null);
			} else {
				view = inflater.inflate(R.layout.license_registration_code, null);
				TextView label = view.findViewById(R.id.reg_activation_key_label);
				if (label != null) {
					label.setText(appState.getString2(208));
				}
			}

			code1 = view.findViewById(R.id.reg_code1);
			code2 = view.findViewById(R.id.reg_code2);
			code3 = view.findViewById(R.id.reg_code3);
			code4 = view.findViewById(R.id.reg_code4);

			if (isContract) {
				code5 = view.findViewById(R.id.reg_code5);
			} else {
				activationKey = view.findViewById(R.id.reg_activation_key);
				activationKeyHolder = view.findViewById(R.id.reg_activation_key_holder);
			}
		}

		/**
		 * Contract parts are joined with dashes, for example ABCDEFGH, 1234, 5678, 9ABC,
		 * DEF012345678 giving a 36-character code. Code parts are joined with no separator
		 * (4+4+6+3 = 17 characters). Each part is trimmed first.
		 */
		public final String getCode() {
			if (this.isContract) {
				return code1.getText().toString().trim() +
						"-" +
						code2.getText().toString().trim() +
						"-" +
						code3.getText().toString().trim() +
						"-" +
						code4.getText().toString().trim() +
						"-" +
						code5.getText().toString().trim();
			} else {
				return code1.getText().toString().trim() +
						code2.getText().toString().trim() +
						code3.getText().toString().trim() +
						code4.getText().toString().trim();
			}
		}

		/**
		 * Lengths must match exactly: 8/4/4/4/12 for a contract, 4/4/6/3 for a code. The
		 * activation key is never checked here.
		 */
		public final boolean isComplete() {
			if (isContract) {
				return ((code1.getText().toString().trim().length() == 8) &&
						(code2.getText().toString().trim().length() == 4) &&
						(code3.getText().toString().trim().length() == 4) &&
						(code4.getText().toString().trim().length() == 4) &&
						(code5.getText().toString().trim().length() == 12));
			} else {
				return ((code1.getText().toString().trim().length() == 4) &&
						(code2.getText().toString().trim().length() == 4) &&
						(code3.getText().toString().trim().length() == 6) &&
						(code4.getText().toString().trim().length() == 3));
			}
		}
	}

	/**
	 * Marker for receivers of the registration result.
	 */
	public interface RegistrationCallback {
	}

	/**
	 * cleanUp calls onCancel on the installed listener, if there is one.
	 */
	public interface RegistrationListener {
		void onRegistered();

		void onCancel();
	}

	/**
	 * Forwards data read by the SDK scanner to the registration form.
	 */
	public final VoiceEventListener scannerListenerSdk =
		new VoiceEventListener() {
			@Override
			public final void onStatus(int status, String val1, String val2) {

			}

			// Converts an SDK read into the same UIEventBCResponse the scanner-manager listener
			// builds, and passes it to eventBroadcastResult directly.
			@Override
			public final void onCommand(int length, int symbology, String type, String data) {
				LoggerService.d("LicenseRegistration",
					"scanners: onScannerData(" + type + "): " + symbology + ": " + data);
				UIEventBCResponse response = new UIEventBCResponse(5, "scanner");
				response.setData(data);
				response.setType(symbology);
				response.setLength(length);
				eventBroadcastResult(response);
			}

			@Override
			public final void onMessage(String msg) {

			}

			@Override
			public final void onResult(String result, String result2) {

			}

			@Override
			public final void onPartialResult(String result) {

			}

			@Override
			public final void onSpeak(String in, String out, String tag) {

			}

			@Override
			public final void onReset() {

			}
		};

	/**
	 * Fills the registration fields of the open dialog from a scanned code.
	 *
	 * @param response UIEventBCResponse
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void eventBroadcastResult(UIEventBCResponse response) {
		LoggerService.d("LicenseRegistration",
			"eml: eventBroadcastResult(): " + response.isScannerResponse() + ": " +
				response.getData());
		// Only scanner responses that carry data are handled, and only while a dialog is set.
		if ((response.isScannerResponse()) && (response.getData() != null)) {
			if (this.dialog != null) {

				// The fields are looked up in the open dialog, not in a RegistrationForm. A
				// non-null reg_code5 identifies the contract layout.
				EditText v1 = this.dialog.findViewById(R.id.reg_code1);
				EditText v2 = this.dialog.findViewById(R.id.reg_code2);
				EditText v3 = this.dialog.findViewById(R.id.reg_code3);
				EditText v4 = this.dialog.findViewById(R.id.reg_code4);
				EditText v5 = this.dialog.findViewById(R.id.reg_code5);

				String val = response.getData().trim();

				if (v5 != null) {
					// Contract form: 36 characters split by dashes
					if (val.length() == 36) {
						// Only a code of exactly 36 characters is split. The substrings skip
						// indexes 8, 13, 18 and 23, where the dashes are, so
						// ABCDEFGH-1234-5678-9ABC-DEF012345678 fills ABCDEFGH, 1234, 5678, 9ABC
						// and DEF012345678. Any other length leaves the fields as they were.
						if (v1 != null) {
							v1.setText(val.substring(0, 8).trim());
						}
						if (v2 != null) {
							v2.setText(val.substring(9, 13).trim());
						}
						if (v3 != null) {
							v3.setText(val.substring(14, 18).trim());
						}
						if (v4 != null) {
							v4.setText(val.substring(19, 23).trim());
						}
						v5.setText(val.substring(24, 36).trim());
					}
				} else {
					// Registration code form: pad short codes before splitting
					if (response.getLength() < 17) val += "                 ";
					// The 17 spaces appended when the reported length is below 17 let
					// substring(14, 17) succeed. For example, an 8-character scan ABCD1234 fills
					// ABCD and 1234, and the third and fourth fields are left empty after
					// trimming. Characters past index 17 are dropped.
					try {
						if (v1 != null) {
							v1.setText(val.substring(0, 4).trim());
						}
						if (v2 != null) {
							v2.setText(val.substring(4, 8).trim());
						}
						if (v3 != null) {
							v3.setText(val.substring(8, 14).trim());
						}
						if (v4 != null) {
							v4.setText(val.substring(14, 17).trim());
						}
						// Focus moves to the activation key only when it is visible. The online
						// dialog hides that row.
						EditText v17 = this.dialog.findViewById(R.id.reg_activation_key);
						if ((v17 != null) && (v17.getVisibility() == View.VISIBLE)) {
							v17.requestFocus();
						}
					} catch (NullPointerException ex) {
						ex.printStackTrace();
					}
				}
			}
		}

	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void eventScannerData(UIEventScannerData event) {
		// Removing the sticky event stops it from being delivered again to later subscribers. It
		// is then replayed through the SDK path with the type "backwardsCompatibility".
		EventBus.getDefault().removeStickyEvent(event);
		scannerListenerSdk.onCommand(
			event.getData().length(),
			event.getType(),
			"backwardsCompatibility",
			event.getData());
	}

	public final void cleanUp(AlertDialog dialog) {
		Logger2.debug("LicenseRegistration", "eml: registerCleanUp() -1");
		// The field is cleared before the dialog is cancelled, so a scan arriving afterwards finds
		// no dialog and is ignored. The scanners are then turned off and the listener's onCancel
		// runs last.
		this.dialog = null;
		dialog.cancel();
		EventBus.getDefault().unregister(this);
		setScannersEnabled(false);
		RegistrationListener listener = this.listener;
		if (listener != null) {
			listener.onCancel();
		}
	}
}
