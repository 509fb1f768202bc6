/*
 * Handles clicks in the scanner popup menu. Picking a scanner that is not yet connected starts its
 * connection directly. Picking a connected one shows a non-cancelable dialog whose positive button
 * passes the chosen status name to connectScanner through DialogActionListener. The method returns
 * false only when the scanner registry is missing or the item is none of the three scanner
 * entries.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MenuItem;

import com.zalbevel.emulator.R;

import app.connection.SppConnection;

import fr.daltevio.libraries.scanner.BaseScanner;
import fr.daltevio.libraries.scanner.ScannerZebra;

public final class ScannerMenuItemListener implements MenuItem.OnMenuItemClickListener
{

	public final TerminalActivity host;

	public ScannerMenuItemListener(final TerminalActivity terminalActivity)
	{
		host = terminalActivity;
	}

	@Override
	public final boolean onMenuItemClick(final MenuItem item)
	{
		boolean handled = false;
		// Without a registry nothing can be looked up, so the click is left unhandled.
		if (host.scannerRegistry == null)
		{
			return false;
		}
		String status = "SPP";

		if (item.getItemId() == R.id.popup_scanner_pro_glove)
		{
			final BaseScanner sppScanner = host.scannerManager.getScanner("ProGlove");
			if (sppScanner != null && sppScanner.isConnected())
			{
				status = "ProGlove";
			}
			else
			{
				host.connectScanner("ProGlove");
				handled = true;
				return handled;
			}
		}
		else if (item.getItemId() == R.id.popup_scanner_spp)
		{
			// The SPP entry relies on the activity's sppConnected flag rather than asking the
			// scanner manager.
			if (host.sppConnected)
			{
				status = "SPP";
			}
			else
			{
				host.connectScanner("SPP");
				handled = true;
				return handled;
			}
		}
		else if (item.getItemId() == R.id.popup_scanner_sdk)
		{
			final ScannerZebra zebraScanner = (ScannerZebra) host.scannerManager.getScanner("Zebra");
			// With no scanner object from the manager, the dialog appears only when the registry
			// holds an SDK connection whose retry count is exactly 1; otherwise the click is
			// consumed without any action.
			if (zebraScanner == null)
			{
				final SppConnection connection = host.scannerRegistry.findScanner("SDK");
				if (connection == null || connection.getRetryCount() != 1)
				{
					handled = true;
					return handled;
				}
				status = "SDK";
			}
			else if (!zebraScanner.isConnected())
			{
				// A scanner object that exists but is disconnected is connected directly, without
				// a dialog.
				zebraScanner.connect();
				handled = true;
				return handled;
			}
			else
			{
				status = "Zebra";
			}
		}
		else
		{
			return handled;
		}
		String statusText = "N/A";
		// The status only selects the name placed into message string 278; both the SDK status and
		// the manager-found scanner use string 277.
		switch (status)
		{
			case "SPP":
				statusText = host.layoutState.getString2(276);
				break;
			case "Zebra":
				statusText = host.layoutState.getString2(277);
				break;
			case "ProGlove":
				statusText = host.layoutState.getString2(275);
				break;
			case "SDK":
				statusText = host.layoutState.getString2(277);
				break;
		}
		AlertDialog requestRestart = new AlertDialog.Builder(host).create();
		requestRestart.setTitle(host.layoutState.getString2(102));
		requestRestart.setMessage(String.format(host.layoutState.getString2(278), statusText));
		// The positive button passes status on to connectScanner. Cancel action 0 adds nothing to the
		// button's own dismissal.
		requestRestart.setButton(DialogInterface.BUTTON_POSITIVE, host.layoutState.getString2(500), new DialogActionListener(host, status, 0));
		requestRestart.setButton(DialogInterface.BUTTON_NEGATIVE, host.layoutState.getString2(100), new DialogCancelListener(0));
		// Back presses and outside touches cannot close this dialog, so one of the two buttons
		// decides.
		requestRestart.setCancelable(false);
		requestRestart.show();
		handled = true;

		return handled;
	}
	
}
