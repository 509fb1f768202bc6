/*
 * Handles dialog button presses in two modes. Mode 0 answers a JavaScript-requested dialog: it
 * records the button and the input text in a shared AdvancedDialogResult, then interrupts the
 * waiting thread. Other modes call the page's dialogListener function with the dialog id and the
 * text, then close the dialog.
 */
package com.zalbevel.emulator;

import android.widget.EditText;

import app.dialogs.MessageDialog2;

import java.util.Locale;

public final class DialogCallback implements MessageDialog2.PositiveCallback, MessageDialog2.NeutralCallback
{
	public final int mode;
	public final Object target;
	public final EditText input;
	public final Object extra;
	public final void onNeutral()
	{
		final SplashJSLoaderInterface.AdvancedDialogResult result = (SplashJSLoaderInterface.AdvancedDialogResult)target;
		final Thread thread = (Thread)extra;
		result.button = "neutral";
		result.value = ((input == null) ? "" : input.getText().toString());
		// The fields are set before the interrupt because the interrupt is what wakes the waiting
		// thread to read them.
		thread.interrupt();
	}
	@Override public final void onPositive()
	{
		final int LOG_TYPE; switch(LOG_TYPE = mode)
		{
		case 0:   // js dialog
			final SplashJSLoaderInterface.AdvancedDialogResult result = (SplashJSLoaderInterface.AdvancedDialogResult)target;
			final Thread thread = (Thread)extra;
			result.button = "ok";
			result.value = ((input == null) ? "" : input.getText().toString());
			thread.interrupt();
			break;
		// This branch reads input without a null check, so these dialogs need an input field.
		default:
			final SplashJSLoaderInterface jsLoader = (SplashJSLoaderInterface)target;
			final String cynID = (String)extra;
			// escaped for a single-quoted JavaScript string literal
			final String value = input.getText().toString().replace("\\", "\\\\").replace("\'", "\\\'");
			// Example: it's becomes it\'s, so the quote cannot end the '%s' literal early.
			final String script = String.format(Locale.getDefault(),
					"if (typeof dialogListener === 'function') { dialogListener('%s', '%s');} else { tnx.exit(\"warning: could not find function: dialogListener()\");}",
					cynID, value);
			jsLoader.environment.webView.evaluateJavascript(script, null);
			jsLoader.finishDialog();
			break;
		}
	}
	public DialogCallback(final Object target, final EditText input, final Object extra, final int mode)
	{
		super();
		this.mode = mode;
		this.target = target;
		this.input = input;
		this.extra = extra;
	}
}
