/*
 * Lets the user type or load text and send it to the printer through the service's PrinterHandler.
 * onCreate prefills the text box from printer_test.txt in the app directory and shows the saved
 * printer from preferences. It registers this activity as the handler's receiver callback only
 * when the printer is active. The callback methods then report failures through the service's
 * error messages or, when the profile has the printer enabled, a two-button dialog. onDestroy
 * unregisters the callback if it still points here.
 */
package com.zalbevel.emulator.menu_test;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvitro.common.LoggerService;
import com.zalbevel.emulator.R;

import java.io.FileNotFoundException;
import java.io.IOException;

import actionbar.ActionBarController;
import config.ConfigurationManager;
import app.dialogs.MessageDialog2;
import app.dialogs.PreferencesStore;
import app.dialogs.ZalbeVelUtil;
import app.dialogs.TerminalActivity;
import app.files.FileUtils;
import ui.emulator.ClickHandler;
import ui.emulator.PrinterServiceListener;
import app.printer.PrinterCallback;
import app.printer.PrinterHandler;
import logging.Logger2;

public class ActivityPrinterTest extends TerminalActivity implements PrinterCallback {

	public static final int DEFAULT_FLAGS = 0;

	public EditText textBox;
    public ConfigurationManager strings;

    public MessageDialog2 printDialogHelper;
    public PrinterHandler printerController;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
        strings = ConfigurationManager.getInstance();

		strings.configureScreen(this);
		
		super.onCreate(savedInstanceState);

        // Null means no dialog is showing; onStop checks this before dismissing.
        printDialogHelper = null;

		setContentView(R.layout.activity_test_printer);
	
		final ActionBarController ab = new ActionBarController(this, R.menu.actionbar_menu_back, true);
		ab.showStatusMessage(153, true);
		setupPresenter(ab, false);

        Button btn = (Button) findViewById(R.id.printButton);
        btn.setOnClickListener(new ClickHandler(this, 0));

		textBox = (EditText) findViewById(R.id.textBox);

		String fileContent;
		// A missing file is normal and leaves the box empty; only other read errors are logged.
		try {
			fileContent = FileUtils.readFileText(ZalbeVelUtil.getZalbeVelDir() + "printer_test.txt");
			if (FileUtils.isNullOrEmpty(fileContent) == false)
				textBox.setText(fileContent);
		} catch (FileNotFoundException e) {
			
		} catch (IOException e) {
			LoggerService.logException("ActivityPrinterTest", e);
		}

		final TextView text = (TextView) findViewById(R.id.current_printer_info);

		PreferencesStore prefs = PreferencesStore.getInstance();
        final String savedPrinter = prefs.readString("sasdfsjklh");
		// Without a saved printer the info line is hidden; otherwise it shows both stored values
		// joined by " - ".
		if (TextUtils.isEmpty(savedPrinter)) {
			text.setVisibility(View.GONE);
		} else {
            text.setText(savedPrinter + " - " + prefs.readString("sasdfasdkl"));
		}

		printerController = service.printerHandler;
		// When the printer is inactive, a message is shown and onCreate returns early, so this
		// activity never becomes the callback and receives no printer events.
		if (printerController.printerActive == false) {
			Logger2.showMessage(this, strings.getString2(265), 1, 2, 80);
			return;
		}
		
		printerController.receiver.callback = this;
	}

    @Override
    public final void onMenuItemLongClick(android.view.MenuItem item) {
        super.onMenuItemLongClick(item);
        finish();
    }

	@Override
	public final void onServiceUnavailable() {
		// The path depends on the current profile's printer setting: when it is enabled, a dialog
		// is shown and both of its buttons go to a PrinterServiceListener; when it is disabled,
		// error 258 is shown.
		if (strings.getCurrentProfileOrNew().isPrinterOn()) {
			printDialogHelper = new MessageDialog2(this);
            printDialogHelper.setErrorTitle(strings.getString2(608));
			printDialogHelper.setMessage(strings.getString2(257));
            printDialogHelper.setPositiveText(strings.getString2(259));
			printDialogHelper.negativeText = strings.getString2(100);
			
			printDialogHelper.positiveCallback = new PrinterServiceListener(this);
			printDialogHelper.negativeCallback = new PrinterServiceListener(this);
			
			printDialogHelper.show();
		} else
            service.showErrorResource(258, 0);
	}

	@Override
	public final void onNoResponse() {
        // The callback is detached before the error so no further events reach this screen.
        printerController.receiver.callback = null;

		service.showErrorResource(260, 0);
	}

	@Override
	public final void onStop() {
		if (printDialogHelper != null) {
            if (printDialogHelper.dialog != null) printDialogHelper.dialog.dismiss();
            printDialogHelper = null;
        }
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Clears the callback only if it still points here, so a callback set by another screen is
		// left in place.
		if (printerController != null && printerController.receiver.callback == this)
			printerController.receiver.callback = null;
		super.onDestroy();
	}

	@Override
	public final void onPrinterError() {
        service.showErrorResource(256, 0);
	}

	@Override
	public final void onConnectionChanged(boolean status) {
		
	}

	@Override
	public final void onNoDeviceSelected() {
		
	}

	@Override
	public final void onDeviceDisconnected() {
		// Reports the same error resource as the printer-disabled case of onServiceUnavailable.
		service.showErrorResource(258, 0);
	}
}
