/*
 * Terminal activity that reacts to EventBus events on the main thread: font changes, 5250 keyboard
 * status, title bar menu clicks and scanner connection changes. Menu handling dispatches on the
 * clicked item's id, and most branches act on the current process's session through the service or
 * api. While the activity is resumed it installs printer listeners on the service, and it keeps a
 * print-pending flag across restarts through the saved instance state.
 */
package com.zalbevel.emulator.terminal_window;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.connection.BarScanner;
import app.dialogs.DialogActionListener;
import app.dialogs.ZalbeVelUtil;
import app.terminal.PrinterConnectionHandler;
import app.terminal.PrinterEventListener;
import app.terminal.WebViewTerminalWindow;
import logging.Logger2;
import com.obvitro.common.LoggerService;
import com.zalbevel.emulator.FontChangerPopup;
import com.zalbevel.emulator.PopupTouchInterceptor;
import com.zalbevel.emulator.R;
import com.zalbevel.emulator.custom_views.TerminalView;
import com.zalbevel.emulator.events.UIEventChangeFont;
import com.zalbevel.emulator.events.UIEventDeviceConnected;
import com.zalbevel.emulator.events.UIEventIBM5250StatusChange;
import com.zalbevel.emulator.events.UIEventTitleBarMenuClicked;
import com.zalbevel.emulator.events.UIEventWebViewSwitch;
import com.zalbevel.emulator.menu_test.TestMenuActivity;

import java.io.File;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Terminal activity that handles the title bar menu, font and device events.
 */
public class TerminalWindow extends WebViewTerminalWindow
{
	public static final int DEFAULT_FLAG = 0;

	/** Pending print state, kept across restarts. */
	public boolean printPending;

	/**
	 * Changes the terminal view's font size and name.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void eventChangeTerminalFont(UIEventChangeFont evt)
	{
		// Without a view for the current process the event is ignored and the process keeps its
		// old font settings.
		TerminalView tv = viewMap.getView(currentProcess);
		if (tv == null) return;

		String name = evt.getFontName();
		// The process stores a lowercased copy of the name, with null kept as null, while the view
		// receives the name as sent.
		currentProcess.fontName = (name != null) ?
			name.toLowerCase(Locale.getDefault()) : null;
		currentProcess.fontSize = evt.getFontSize();

		String fontName = evt.getFontName();

		tv.applyFont(evt.getFontSize(), fontName);
		// The viewport is resized after the font is applied, so the service gets the row and
		// column counts that fit the new glyph size.
		service.setViewportSize(tv.getVisibleRows(), tv.getVisibleCols(), true);
	}

	/**
	 * Called when 5250 keyboard status changed.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void eventIBM5250StatusChanged(UIEventIBM5250StatusChange evt)
	{
		// The status bar is updated even when there is no currentProcess.
		if (currentProcess != null)
		{
			currentProcess.ibm5250Status = evt.getStatus();
		}

		actionBar.setIbmStatus(evt.getStatus());
	}

	/**
	 * Called when a title bar menu item is clicked.
	 */
	@Subscribe(threadMode=ThreadMode.MAIN)
	public void eventTitleBarMenuClicked(UIEventTitleBarMenuClicked evt)
	{
		// Hide the custom keyboard.
		additionalKeyboard.hide(false);

		//
		// Respond to event id.
		//
		int menuId = evt.getMenuId();
		// Every branch below runs after the custom keyboard is hidden; each test-menu item acts on
		// the current process's session id.
		if (menuId == R.id.popup_titlebar_disconnect_all)
		{
			askToDisconnectAll();
		}

		//
		// Process list
		//
		else if (menuId == R.id.popup_titlebar_process_list)
		{
			openSelectProcess();
		}

		//
		// Test menu
		//
		else if (menuId == R.id.popup_test_menu)
		{
			Intent intent = new Intent(this, TestMenuActivity.class);
			intent.putExtra("profile", profile);
			// The pending transition is overridden with 0, 0 so the test menu opens without an
			// animation.
			intent.putExtra("boolean", true);
			startActivity(intent);
			overridePendingTransition(0, 0);
		}

		//
		// Reopen printer connection
		//
		else if (menuId == R.id.popup_reconnect_printer)
		{
			reconnectPrinter();
		}

		//
		// Enable the scanners.
		//
		else if (menuId == R.id.popup_titlebar_scan)
		{
			// The registry entry named "SDK" gets beeping turned on only if present;
			// enableScanners runs either way.
			BarScanner bs = (BarScanner) service.clientRegistry.findScanner("SDK");
			if (bs != null) bs.setBeeping(true);
			service.scannerManager.enableScanners();
		}

		//
		// Toggle network capture.
		//
		else if (menuId == R.id.popup_test_capture_state)
		{
			// The recording button's visibility stands for the current capture state: when
			// visible, capture is being turned off and the file checks are skipped.
			boolean isCaptureVisible = actionBar.recordingButton.getVisibility() == View.VISIBLE;

			//
			// When capture is being switched on, check the capture file first.
			//
			if (!isCaptureVisible)
			{
				String fileName = null;

				try
				{
					// Any exception from this chain of fields, such as a missing process, leaves
					// fileName null, which the next check reports as an error.
					fileName = currentProcess.process.network.capture.file;
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				//
				// Make sure we have a capture file.
				//
				if (TextUtils.isEmpty(fileName) || fileName.equals("$/"))
				{
					String message = appSettings.getString(602);

					// An empty name or "$/" posts an error and returns before setCapture, so the
					// capture state and indicator stay unchanged.
					service.postError(2, 0, message, null);
					return;
				}

				//
				// If the file exists, ask the user what to do.
				//
				File file = new File(ZalbeVelUtil.resolvePath(fileName));
				if (file.exists())
				{
					// A non-empty capture file opens a three-button dialog and returns;
					// DialogActionListener handles the answer and no capture call is made here. An
					// empty file is deleted and capture goes ahead.
					if (file.length() != 0)
					{
						// Ask the user what to do.
						DialogActionListener cl = new DialogActionListener(
							this, file, 2);

						AlertDialog.Builder b = new AlertDialog.Builder(this);
						b.setMessage(appSettings.getString(600));
						b.setPositiveButton(appSettings.getString(500), cl);
						b.setNegativeButton(appSettings.getString(100), cl);
						b.setNeutralButton(appSettings.getString(601), cl);
						b.show();
						return;
					}
					else file.delete();
				}
			}

			api.setCapture(
				currentProcess.sessionId, isCaptureVisible, false);
			// The indicator flips to the opposite of the state read above.
			actionBar.setRecording(!isCaptureVisible);
		}

		//
		// Voice recognition test.
		//
		else if (menuId == R.id.popup_test_voice)
		{
			api.testAsr(currentProcess.sessionId);
		}

		//
		// Switch the web view.
		//
		else if (menuId == R.id.popup_test_widget_switch)
		{
			// needShow is true when the pager currently shows page 1.
			boolean needShow = viewPager.getCurrentItem() == 1;
			UIEventWebViewSwitch ev = new UIEventWebViewSwitch(currentProcess.sessionId, needShow);
			EventBus.getDefault().post(ev);
		}

		//
		// Widget tests.
		//
		else if (menuId == R.id.popup_test_widget_load_google)
		{
			LoggerService.d("api", "eml: myOnWidgetEvent #2");
			saveWidgetEvent(currentProcess.sessionId,
				1, 1, "https://google.com", "https://www.google.com");
		}

		else if (menuId == R.id.popup_test_widget_load_test_web)
		{
			LoggerService.d("api", "eml: myOnWidgetEvent #3");

			// Inline markup is passed with the _testWeb directory as the last argument; its
			// stylesheet, script and image links are relative paths.
			saveWidgetEvent(currentProcess.sessionId, 1, 2,
				"<!DOCTYPE html>\n" +
				"<html>\n" +
				"    <head>\n" +
				"        <meta charset=\"utf-8\">\n" +
				"        <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, shrink-to-fit=no\">\n" +
				"        <link rel=\"stylesheet\" href=\"Libraries/bootstrap.min.css\">\n" +
				"        <link rel=\"stylesheet\" href=\"Libraries/Reset.css\">\n" +
				"        <link rel=\"stylesheet\" href=\"Login.css\">\n" +
				"        <script src=\"Libraries/jquery-3.2.1.slim.min.js\"></script>\n" +
				"        <script src=\"Libraries/ZalbeVel.js\"></script>\n" +
				"        <title>Login</title>\n" +
				"    </head>\n" +
				"    <body>\n" +
				"\n" +
				"        <!-- Logo -->\n" +
				"        <img id=\"logo\" src=\"Images/Logo-Acme.jpg\">\n" +
				"\n" +
				"        <!-- Login form -->\n" +
				"        <form id=\"loginForm\" method=\"#\" action=\"#\">\n" +
				"\n" +
				"            <!-- Login field -->\n" +
				"            <div class=\"input-group input-group-lg container\">\n" +
				"                <div class=\"input-group-prepend\">\n" +
				"                    <span class=\"input-group-text\">Login</span>\n" +
				"                </div>\n" +
				"                <input name=\"login\" type=\"text\" value=\"\" class=\"form-control\" aria-label=\"Large\" aria-describedby=\"inputGroup-sizing-sm\">\n" +
				"            </div>\n" +
				"\n" +
				"            <!-- Password field -->\n" +
				"            <div class=\"input-group input-group-lg container\">\n" +
				"                <div class=\"input-group-prepend\">\n" +
				"                    <span class=\"input-group-text\">Password</span>\n" +
				"                </div>\n" +
				"                <input name=\"password\" type=\"password\" value=\"\" class=\"form-control\" aria-label=\"Large\" aria-describedby=\"inputGroup-sizing-sm\">\n" +
				"            </div>\n" +
				"\n" +
				"            <!-- Buttons -->\n" +
				"            <div class=\"btn-group btn-group-lg container\" role=\"group\" aria-label=\"Basic example\">\n" +
				"                <input class=\"btn btn-secondary col\" type=\"submit\" value=\"Login\">\n" +
				"                <input id=\"cancel\" class=\"btn btn-secondary col\" type=\"button\" value=\"Cancel\">\n" +
				"            </div>\n" +
				"\n" +
				"        </form>\n" +
				"\n" +
				"    </body>\n" +
				"\n" +
				"</html>",
				ZalbeVelUtil.getZalbeVelDir() + "_testWeb/"
			);
		}

		//
		// This loads a file from the test space.
		//
		else if (menuId == R.id.popup_test_widget_load_test_web_2)
		{
			String fileName = ZalbeVelUtil.getZalbeVelDir() +
				"_testWeb/Picking.html";

			LoggerService.d("api", "eml: myOnWidgetEvent #4");
			saveWidgetEvent(currentProcess.sessionId, 1, 1, fileName, null);
		}

		//
		// Add a test image to the web view.
		//
		else if (menuId == R.id.popup_test_widget_set_attrib)
		{
			LoggerService.d("api", "eml: myOnWidgetEvent #5");
			saveWidgetEvent(currentProcess.sessionId, 3, 0, "#thumbnail",
				"{ \"src\": \"https://media.example/wp-content/uploads/2016/02/pomaman.png\" }");
		}

		else if (menuId == R.id.popup_test_widget_get_attrib)
		{
			LoggerService.d("api", "eml: myOnWidgetEvent #6");
			saveWidgetEvent(currentProcess.sessionId, 4, 0, "#thumbnail",
				"[ \"src\" ]");
		}

		//
		// Print a test file.
		//
		else if (menuId == R.id.popup_test_print)
		{
			// Check we have a printer defined.
			if (!profile.isPrinterOn())
			{
				// Without a printer in the profile only a long toast is shown and no profile event
				// is sent.
				Logger2.showToast(
					this,
					getString(R.string.no_printer_available),
					Toast.LENGTH_LONG,
					1,
					Gravity.BOTTOM
				);
				return;
			}

			// Send the internal profile event that prints the file.
			String fileName = ZalbeVelUtil.getApplicationDir() +
				"_tnx_application.jcf";

			int sessionId = currentProcess.sessionId;
			Logger2.log("ZalbeVelService", "sendInternalProfileEvent()");
			// The print request goes through the service's profile event listener with the
			// application's .jcf file path and an empty last argument.
			service.profileEventListener.onProfileEvent(sessionId, 3, 3, 0, fileName, "");
		}

		//
		// Change the terminal font.
		//
		else if (menuId == R.id.popup_titlebar_font_change)
		{
			// No popup is shown when the current process has no terminal view.
			if (viewMap.getView(currentProcess) == null) return;

			// Set size depending on if it's landscape or portrait mode.
			int width;
			int height;

			if (appSettings.landscape)
			{
				// Fractions of the root view size, truncated by the cast: portrait on a 1000 x
				// 2000 root gives width 950 and height 940; landscape uses 70% of both.
				height = (int)(0.7 * rootView.getHeight());
				width = (int)(0.70 * rootView.getWidth());
			}
			else
			{
				height = (int)(0.47 * rootView.getHeight());
				width = (int)(0.95 * rootView.getWidth());
			}

			// The popup constructor takes height before width.
			FontChangerPopup pu = new FontChangerPopup(this, currentProcess, height, width);
			pu.setTouchInterceptor(new PopupTouchInterceptor(pu));
			pu.showAtLocation(rootView, Gravity.CENTER_VERTICAL, 0, 0);
		}

		//
		// Unknown menu id.
		//
		else
		{
			// Ids not matched above only produce an error log.
			LoggerService.e("TerminalWindow", "menu: unknown menu id: " + menuId);
		}
	}

	@Override
	public final void onPause()
	{
		super.onPause();
		// The monitor and callback are cleared on pause and recreated on resume, so printer events
		// reach this activity only while it is resumed.
		service.printerStatusListener = null;
		service.printerHandler.receiver.callback = null;
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		// Fresh listener objects bound to this activity are installed on each resume, replacing
		// those cleared in onPause.
		service.printerStatusListener = new PrinterEventListener(this);
		service.printerHandler.receiver.callback = new PrinterConnectionHandler(this);
	}

	@Override
	public final void initializeActivity()
	{
		super.initializeActivity();
		// printPending is set only when the inherited initialized flag is still false after the
		// base class has run.
		if (!initialized)
		{
			printPending = true;
		}
	}

	/**
     * Handles scanner connection changes.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void eventDeviceConnected(UIEventDeviceConnected evt)
    {
        // Removing the sticky copy stops the same connection event from being delivered again on a
        // later registration.
        EventBus.getDefault().removeStickyEvent(evt);

        if (isFinishing()) return;

        String deviceType = evt.getDeviceType();
        // The device type must be non-null, since a switch on a String throws NullPointerException
        // for null; types other than "scanners" are ignored.
        switch (deviceType)
        {
            case "scanners":
                // No selected device takes precedence over the disconnected check; a connected
                // scanner produces no message.
                if (evt.isNoDeviceSelected())
                {
                    String message = appSettings.getString(255);
                    service.postError(1, 15, message, null);
                }

                else if (!evt.isConnected())
                {
                    api.logInfo("TerminalWindow", "eml: scanner disconnected.");
                    String message = appSettings.getString(158);
                    service.postError(1, 0, message, null);
                }
                break;
        }
    }

    /**
     * Called from the base class (WebViewTerminalWindow)
     */
	@Override
	public final void onShutdown()
	{
		// Shutdown from the base class disconnects every session by calling disconnectAll with
		// true.
		disconnectAll(true);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		// Restore the print state on restart.
		if (savedInstanceState != null && savedInstanceState.getBoolean("restart"))
		{
			// The flag is restored only when the bundle marks a restart, and it is read before
			// super.onCreate so it is set before the base class creation runs; otherwise it keeps
			// false.
			printPending = savedInstanceState.getBoolean("maaprint");
		}
		super.onCreate(savedInstanceState);
	}

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        // Saved under the same key that onCreate reads back on restart.
        outState.putBoolean("maaprint", printPending);
        super.onSaveInstanceState(outState);
    }
}
