/*
 * Shows the licensing menu: six list rows whose click position picks one of three paths: a
 * registration dialog, a registration request over the network, or finishing with a result.
 * Positions 0 to 3 each build a LicenseRegistration bound to the list. Its listener finishes with
 * result 4 once registration succeeds, and on cancel gives the service's client registry back to
 * this activity. Every exit goes through finishWithResult, which always returns code 777 and puts
 * the choice in the "result" extra. Scanners are disabled when the screen is created and enabled
 * again only by the dialogs.
 */
package com.zalbevel.emulator.select_pph;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zalbevel.emulator.R;
import com.zalbevel.emulator.configuration.Profile;
import com.zalbevel.emulator.service.ZalbeVelService;

import actionbar.ActionBarController;
import app.connection.ScannerManager2;
import app.connection.TaskRunner;
import app.dialogs.DialogCancelListener;
import app.dialogs.MessageDialog2;
import app.dialogs.TerminalActivity;
import app.drawable.DrawableLoader;
import app.licensing.ClickAction;
import app.licensing.DismissAction;
import app.licensing.EmptyClickListener;
import app.licensing.EnterKeyListener;
import app.licensing.LicenseCheckTask;
import app.licensing.LicenseErrorListener;
import app.licensing.ListItem;
import app.licensing.LicenseRequest;
import app.licensing.LicenseResponseListener;
import app.licensing.ProcessListAdapter;
import config.ConfigurationManager;
import logging.Logger2;

import java.util.ArrayList;

public class LicenseActivity extends TerminalActivity {
	
	public static final int DEFAULT_RESULT = 0;

	public ListView licenseList;
	
	public ConfigurationManager appState;
	
	/**
	 * This is the service's client registry. A LicenseRegistration installs its own listener on
	 * the same registry, and each onCancel below puts this activity back as its listener.
	 */
	public ScannerManager2 licenseManager;


	@Override
	public final void onCreate(Bundle savedInstanceState) {
		appState = ConfigurationManager.INSTANCE;

		// The return value of configureScreen is ignored here, so the layout is always set.
		appState.configureScreen(this);
		super.onCreate(savedInstanceState);
		ZalbeVelService service = this.service;
		licenseManager = service.clientRegistry;

		// Scanners stay off while only the menu is showing. setScannersEnabled(true) in cases 0 to
		// 2 turns them back on.
		service.scannerManager.disableScanners();
		scheduleDisplayOff(-1, false);
		// Set the correct layout
		setContentView(R.layout.activity_license);

		ActionBarController actionBarPresenter = new ActionBarController(this, 0);
		actionBarPresenter.showStatusMessage(453, false);
		setupPresenter(actionBarPresenter, false);

		licenseList = findViewById(R.id.menu_license_list_view);

		ArrayList<ListItem> list = new ArrayList<>();

		// The rows are added in the order that onItemClick's positions assume: 0 contract, 1
		// online, 2 key, 3 registration, 4 demo, 5 back. Reordering the adds means reordering the
		// switch as well.
		ListItem contract = new ListItem(0, 5, appState.getString2(211));
		contract.icon = DrawableLoader.getDrawable(this, R.drawable.ic_licensing_contract_white);
		list.add(contract);

		ListItem online = new ListItem(1, 5, appState.getString2(198));
		online.icon = DrawableLoader.getDrawable(this, R.drawable.ic_licensing_online_white);
		list.add(online);

		ListItem key = new ListItem(2, 5, appState.getString2(199));
		key.icon = DrawableLoader.getDrawable(this, R.drawable.ic_licensing_key_white);
		list.add(key);

		ListItem registration = new ListItem(3, 5, appState.getString2(192));
		registration.icon = DrawableLoader.getDrawable(this, R.drawable.ic_licensing_registration_white);
		list.add(registration);

		ListItem demo = new ListItem(4, 5, appState.getString2(197));
		demo.icon = DrawableLoader.getDrawable(this, R.drawable.ic_licensing_demo_white);
		list.add(demo);

		ListItem back = new ListItem(5, 5, appState.getString2(191));
		back.icon = DrawableLoader.getDrawable(this, R.drawable.ic_licensing_back_white);
		list.add(back);

		ProcessListAdapter licenseListAdapter = new ProcessListAdapter(this, list);
		licenseList.setAdapter(licenseListAdapter);
		licenseList.setOnItemClickListener(itemClickListener);

		Handler handler = new Handler(Looper.getMainLooper());
		// Posting the task to the main looper makes it run after onCreate has returned.
		handler.post(new TaskRunner(this, 8));

		String message = getIntent().getStringExtra("error");
		// An error dialog appears only for a non-empty message that matches none of the excluded
		// forms. For example, "Missing license", "fail" or a text ending in "Wrong version" show
		// nothing, while "timeout" is shown.
		boolean showMessage = (message != null) && (!message.isEmpty())
				&& (!message.contains("Missing ")) && (!message.endsWith("Wrong version"))
				&& (!message.equals("fail")) && (!message.equals("UNKNOWN_ERROR"));
		if (showMessage) {
			MessageDialog2 errorMessage = new MessageDialog2(this);
			errorMessage.setErrorTitle("VXT " + appState.getString2(104));
			// The error text is put into the format string of resource 450 through String.format.
			errorMessage.setMessage(String.format(appState.getString2(450), message));
			errorMessage.show();
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Each resume records this class in the application and gives the service a fresh Profile.
		// onPause clears it again.
		app.activityClass = getClass();
		service.profile = new Profile();
	}

	public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Logger2.debug("LicenseActivity", "License Registration Click: " + position);
			switch (position) {
				case 0: {
					LicenseRegistration registration = new LicenseRegistration(licenseList);
					// The four registration cases install the same listener: success finishes with
					// result 4, and cancel (reached through cleanUp) gives the client registry
					// back to this activity.
					registration.listener = new LicenseRegistration.RegistrationListener() {
						@Override
						public void onRegistered() {
							finishWithResult(4);
						}

						@Override
						public void onCancel() {
							licenseManager.setListener(LicenseActivity.this);
						}
					};
					// Scanners are switched on so that a scanned code can fill the dialog fields
					// through eventBroadcastResult.
					registration.setScannersEnabled(true);
					// The contract form has five fields and takes a 36-character dashed code.
					LicenseRegistration.RegistrationForm form = registration.new RegistrationForm(true);
					AlertDialog.Builder builder = new AlertDialog.Builder(registration.activity);
					builder.setView(form.view);
					ConfigurationManager strings = registration.appState;
					builder.setTitle(strings.getString2(212));
					builder.setPositiveButton(strings.getString2(201), new DialogCancelListener(5));
					builder.setNegativeButton(strings.getString2(100), new DialogCancelListener(6));
					builder.setOnDismissListener(new DismissAction(registration, 2));
					(registration.dialog = builder.create()).show();
					// Replacing the positive button's click listener after show() takes the place
					// of AlertDialog's default handler, which would dismiss the dialog.
					// ClickAction now decides what the button does. dialog must already be set
					// here, which is why it is assigned in the line above.
					registration.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ClickAction(2, registration, form));
					// The check task runs on the main thread 55 ms after the dialog has been
					// shown.
					new Handler(Looper.getMainLooper())
						.postDelayed(new LicenseCheckTask(registration, form, 2), 55L);
					break;
				}
				case 1: {
					LicenseRegistration registration = new LicenseRegistration(licenseList);
					registration.listener = new LicenseRegistration.RegistrationListener() {
						@Override
						public void onRegistered() {
							finishWithResult(4);
						}

						@Override
						public void onCancel() {
							licenseManager.setListener(LicenseActivity.this);
						}
					};
					registration.setScannersEnabled(true);
					LicenseRegistration.RegistrationForm form = registration.new RegistrationForm(false);
					// The online dialog uses the code layout but hides the activation key row. Its
					// message appends the device's muid.
					form.activationKeyHolder.setVisibility(View.GONE);
					AlertDialog.Builder builder = new AlertDialog.Builder(registration.activity);
					builder.setView(form.view);
					ConfigurationManager strings = registration.appState;
					builder.setTitle(strings.getString2(205));
					builder.setMessage(strings.getString2(206) + strings.muid + "\n");
					builder.setPositiveButton(strings.getString2(201), new DialogCancelListener(3));
					builder.setNegativeButton(strings.getString2(100), new DialogCancelListener(4));
					builder.setOnDismissListener(new DismissAction(registration, 1));
					(registration.dialog = builder.create()).show();
					registration.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ClickAction(1, registration, form));
					new Handler(Looper.getMainLooper())
						.postDelayed(new LicenseCheckTask(registration, form, 1), 55L);
					break;
				}
				case 2: {
					LicenseRegistration registration = new LicenseRegistration(licenseList);
					registration.listener = new LicenseRegistration.RegistrationListener() {
						@Override
						public void onRegistered() {
							finishWithResult(4);
						}

						@Override
						public void onCancel() {
							licenseManager.setListener(LicenseActivity.this);
						}
					};
					registration.setScannersEnabled(true);
					LicenseRegistration.RegistrationForm form = registration.new RegistrationForm(false);
					AlertDialog.Builder builder = new AlertDialog.Builder(registration.activity);
					builder.setView(form.view);
					ConfigurationManager strings = registration.appState;
					builder.setTitle(strings.getString2(205));
					builder.setMessage(strings.getString2(206) + strings.muid + "\n");
					// The positive button starts with an empty listener and gets the real
					// ClickAction once the dialog is shown.
					builder.setPositiveButton(strings.getString2(201), new EmptyClickListener());
					builder.setNegativeButton(strings.getString2(100), new DialogCancelListener(2));
					builder.setOnDismissListener(new DismissAction(registration, 0));
					(registration.dialog = builder.create()).show();
					Button posButton = registration.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
					// Pressing Enter in the activation key field is routed to the positive button.
					form.activationKey.setOnKeyListener(new EnterKeyListener(posButton));
					posButton.setOnClickListener(new ClickAction(0, registration, form));
					new Handler(Looper.getMainLooper())
						.postDelayed(new LicenseCheckTask(registration, form, 0), 55L);
					break;
				}
				case 3: {
					LicenseRegistration registration = new LicenseRegistration(licenseList);
					registration.listener = new LicenseRegistration.RegistrationListener() {
						@Override
						public void onRegistered() {
							finishWithResult(4);
						}

						@Override
						public void onCancel() {
							licenseManager.setListener(LicenseActivity.this);
						}
					};
					// Case 3 opens no dialog. The list stays disabled and the progress bar stays
					// visible until a listener of the Volley request reacts.
					licenseList.setEnabled(false);
					RequestQueue queue = Volley.newRequestQueue(registration.activity);
					LicenseRequest request = new LicenseRequest(registration,
						new LicenseResponseListener(registration), new LicenseErrorListener(registration));
					registration.progressBar.setVisibility(View.VISIBLE);
					queue.add(request);
					break;
				}
				case 4:
					// Demo and Back finish straight away with results 4 and 5. A position outside
					// 0 to 5 does nothing.
					finishWithResult(4);
					break;
				case 5:
					finishWithResult(5);
					break;
			}
		}
	};


	/**
	 * The caller tells the outcome apart by the "result" extra, because the result code is always
	 * 777.
	 */
	public final void finishWithResult(int msgResultCode) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("result", msgResultCode);
		setResult(777, returnIntent);
		finish();
	}

	@Override
	public final void onBackPressed() {
		// The Back key has the same effect as the Back row (result 5).
		finishWithResult(5);
	}

	@Override
	public final void onPause() {
		service.profile = null;
		super.onPause();
	}
}
