package app.dialogs;

import android.content.DialogInterface;

import com.google.android.material.textfield.TextInputEditText;
import com.zalbevel.emulator.menu_main.MainMenuActivity;

import java.io.File;

import app.terminal.TerminalWindow2;

/**
 * One listener for three dialogs, chosen by kind. The host and payload types must match the kind,
 * or the casts throw ClassCastException.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener
{

	public final int kind;
	public final Object payload;


	public final TerminalActivity host;

	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		switch (kind)
		{
			case 0: // scanner choice
				host.connectScanner((String) payload);
				break;
			case 1: // main menu
			{
				// Kind 1 requires the host to be a MainMenuActivity and the payload the password
				// field.
				final MainMenuActivity mma = (MainMenuActivity) host;
				final TextInputEditText editText = (TextInputEditText) payload;
				String password = "";
				if (editText.getText() != null)
				{
					password = editText.getText().toString();
				}
				// Exits only on an exact match. Null field text is compared as "".
				if (mma.appState.exitPassword.equals(password))
				{
					mma.app.shutDownAll();
				}
				break;
			}
			default: // session capture dialog
			{
				final TerminalWindow2 tw = (TerminalWindow2) host;
				final File logfile = (File) payload;
				// Neutral deletes the log file, ignoring the result, then falls through to start
				// capture like positive. Any other button does nothing.
				switch (which)
				{
					case DialogInterface.BUTTON_NEUTRAL:
						logfile.delete();
						// pass-through
						//
					case DialogInterface.BUTTON_POSITIVE:
						tw.api.setCapture(tw.currentProcess.sessionId, false, false);
						tw.actionBar.setRecording(true);
				}
			}
		}
	}

	/**
	 * <p>Constructor.</p>
	 *
	 * @param terminalActivity a {@link TerminalActivity} object.
	 * @param captureFile      the object the action works on.
	 * @param i                a int.
	 */
	public DialogActionListener(final TerminalActivity terminalActivity, final Object captureFile, final int i)
	{
		kind = i;
		host = terminalActivity;
		payload = captureFile;
	}
	
}
