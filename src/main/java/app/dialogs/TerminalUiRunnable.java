/*
 * Runnable whose work is chosen by kind, with three untyped slots cast differently for each kind.
 * Kind 0 creates and shows a MessageDialog2's dialog and focuses a view. Kind 1 hands a license
 * map to the handler's activity, and kind 2 configures a terminal view and registers it. Kind 3
 * reads a URL into a StringBuilder, and any other value draws a pairing barcode into an ImageView.
 * Slots that don't match the kind throw ClassCastException.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.zalbevel.emulator.custom_views.TerminalView;

import config.ProcessSession;

import fr.daltevio.libraries.licensing.HOLicensing;
import fr.daltevio.libraries.scanner.honeywell.HoneywellPairActivity;
import fr.daltevio.libraries.scanner.spp.BarcodeCreator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;

import app.task.LicenseResultHandler;

import app.terminal.TerminalTask;
import app.terminal.TerminalWindow2;
import app.terminal.WebViewTerminalWindow;

public final class TerminalUiRunnable implements Runnable
{

	public final Object target;
	public final Object payload;
	public final Object extra;
	public final int kind;

	@Override
	public final void run()
	{
		switch (kind)
		{
			case 0:
				final MessageDialog2 messageDialog = (MessageDialog2) target;
				final AlertDialog.Builder builder1 = (AlertDialog.Builder) payload;
				final View focusView = (View) extra;
				// The created dialog is stored on the MessageDialog2, replacing any earlier
				// reference held there.
				messageDialog.dialog = builder1.create();
				messageDialog.dialog.show();
				focusView.setFocusable(true);
				focusView.requestFocus();
				// The UiActionTask code 1 follow-up runs later on the view's queue, after this
				// show call has returned.
				focusView.postDelayed(new UiActionTask(1, messageDialog, focusView), 111L);
				break;
			case 1:
				final LicenseResultHandler licenseResultHandler = (LicenseResultHandler) target;
				final HOLicensing.HOLicenseInfo licInfo = (HOLicensing.HOLicenseInfo) payload;
				final HashMap<Integer, HOLicensing.HOLicenseInfo> hostLicense = (HashMap<Integer, HOLicensing.HOLicenseInfo>) extra;
				// A null licInfo leaves the map unchanged; otherwise key 76 is added or replaced.
				if (licInfo != null)
				{
					hostLicense.put(76, licInfo);
				}
				licenseResultHandler.activity.showLicenses(hostLicense);
				break;
			case 2:
				TerminalWindow2 terminal = (TerminalWindow2) target;
				final TerminalView terminalView1 = (TerminalView) payload;
				final ProcessSession processSession = (ProcessSession) extra;
				terminalView1.requestFocus();
				// The scroll flags come from the session: scrollAllowed follows autoStart, pointer
				// scroll is on unless autoReconnect is set, and keyboard swipe needs both.
				// Example: autoStart true with autoReconnect false sets all three to true.
				terminalView1.scrollAllowed = processSession.autoStart;
				terminalView1.pointerScrollEnabled = !processSession.autoReconnect;
				terminalView1.keyboardSwipeEnabled = terminalView1.pointerScrollEnabled && terminalView1.scrollAllowed;
				final TerminalWindow2.ViewRegistry viewRegistry = terminal.viewMap;
				// Looking the view up by id keeps the registry from holding the same view twice.
				if (viewRegistry.findView(terminalView1.getId()) == null)
				{
					viewRegistry.views.add(terminalView1);
				}
				// TerminalTask code 10 is queued on the window's handler, so it runs after this
				// setup finishes.
				terminal.handler.post(new TerminalTask(terminal, 10));
				break;
			case 3:
				final WebViewTerminalWindow webViewTerminalWindow = (WebViewTerminalWindow) target;
				final String s = (String) payload;
				final StringBuilder builder = (StringBuilder) extra;
				try
				{
					// openStream blocks until data arrives; with an http URL on Android's main
					// thread it throws NetworkOnMainThreadException. Every line gains a trailing
					// newline, so a two-line file ends with a newline.
					final URL url = new URL(s);
					try (final BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream())))
					{
						String line;
						while ((line = reader.readLine()) != null)
						{
							builder.append(line).append("\n");
						}
					}
				}
				catch (IOException ex)
				{
					// A malformed URL is also an IOException and lands here; builder keeps any
					// lines appended before the failure.
					webViewTerminalWindow.api.logInfo("TerminalWindowWebView", "File could not be read: " + s);
					webViewTerminalWindow.api.logInfo("TerminalWindowWebView", ex.getMessage());
					ex.printStackTrace();
				}
				break;
			default:
				HoneywellPairActivity.createBarcodeBitmap((HoneywellPairActivity) target, (ImageView) payload,
						(BarcodeCreator) extra);
		}
	}

	/**
	 * <p>Constructor for TerminalUiRunnable.</p>
	 *
	 * @param messageDialog the first object the task works on.
	 * @param alertDialog   the second object the task works on.
	 * @param scanView      the third object the task works on.
	 * @param i             a int.
	 */
	public TerminalUiRunnable(final Object messageDialog,
							  final Object alertDialog,
							  final Object scanView,
							  final int i)
	{
		target = messageDialog;
		payload = alertDialog;
		extra = scanView;
		kind = i;
	}
	
}
