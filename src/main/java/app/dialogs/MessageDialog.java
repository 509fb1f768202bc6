/*
 * Builds and shows a non-cancelable AlertDialog for an error or notice, built either from an
 * APIErrorMessage or from a bare message type, with an optional countdown. showMessage blocks
 * input on the owning terminal window and adds OK and negative buttons wired to
 * ConfirmChoiceListener. It then beeps and titles the dialog by type, and attaches a
 * DialogDismissListener that reads back confirmed and timedOut. CountdownThread shares those
 * flags: when its count runs out, it sets timedOut and dismisses the dialog.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;

import com.zalbevel.emulator.R;
import com.zalbevel.emulator.configuration.APIErrorMessage;
import com.zalbevel.emulator.service.EmulatorService;

import config.ConfigurationManager;

import app.connection.TaskRunner;

import app.terminal.TerminalWindow2;

public final class MessageDialog
{
	public final int type;
	public final boolean beepEnabled;
	public final boolean muted;
	public final int processIdx;
	public final boolean reconnectProxy;
	public final int errorId;
	public final int style;
	public final boolean retryable;
	public final boolean persistent;
	public final Activity activity;
	public AlertDialog dialog;
	public int timeoutSeconds;
	public ResultCallback resultCallback;
	public DialogOwner owner;
	public boolean confirmed;
	public String negativeText;
	public boolean dismissOnTouch;
	public String message;
	public String positiveText;
	public String title;
	public boolean timedOut;
	public boolean countdownActive;
	public CountdownThread countdownTimer;

	/**
	 * <p>Constructor.</p>
	 *
	 * @param activity a {@link android.app.Activity} object.
	 * @param errorMsg a {@link APIErrorMessage} object.
	 */
	public MessageDialog(final Activity activity,
						 final APIErrorMessage errorMsg)
	{
		// dialog setup
		//
		style = errorMsg.getSize();
		type = errorMsg.getType();
		timeoutSeconds = errorMsg.getTimeout();
		message = errorMsg.getMessage();
		processIdx = errorMsg.getProcessIdx();
		dismissOnTouch = errorMsg.isCloseAfterDisplay();
		persistent = errorMsg.isSwitchHostOrClose();
		reconnectProxy = errorMsg.isReconnectProxy();
		muted = errorMsg.isMuteSound();
		errorId = errorMsg.getErrorId();
		title = errorMsg.getTitle();
		timedOut = false;
		// Type 11 turns beepEnabled off, which hides the negative button and skips the countdown
		// in showMessage; it still beeps and is titled the same as type 1.
		beepEnabled = (type != 11);
		positiveText = errorMsg.getOKButtonText() != null ? errorMsg.getOKButtonText() : ConfigurationManager.INSTANCE.getString2(101);
		negativeText = errorMsg.getCancelButtonText();
		retryable = errorMsg.isRetryConnectToHostMessage();
		// Retry and proxy-reconnect messages get a default negative text when none was given. If
		// the message equals configured string 266, the positive button is dropped, leaving the
		// negative button alone.
		if (retryable || reconnectProxy)
		{
			if (negativeText == null)
			{
				negativeText = ConfigurationManager.INSTANCE.getString2(100);
			}
			if (message.equals(ConfigurationManager.INSTANCE.getString2(266)))
			{
				positiveText = null;
			}
		}
		this.activity = activity;
		confirmed = false;
	}

	/**
	 * <p>Constructor.</p>
	 *
	 * @param activity a {@link android.app.Activity} object.
	 * @param msgType  the message type.
	 */
	public MessageDialog(final Activity activity, final int msgType)
	{
		title = null;
		// Style 2 uses the default dialog theme; only style 0 selects the full-screen theme in
		// showMessage.
		style = 2;
		type = msgType;
		timeoutSeconds = 0;
		processIdx = -1;
		this.activity = activity;
		dismissOnTouch = false;
		persistent = false;
		reconnectProxy = false;
		retryable = false;
		errorId = 0;
		muted = false;
		timedOut = false;
		beepEnabled = (msgType != 11);
		positiveText = ConfigurationManager.INSTANCE.getString2(101);
		negativeText = null;
		confirmed = false;
	}

	/**
	 * <p>showMessage.</p>
	 *
	 * @param msg a {@link String} object.
	 */
	public final void showMessage(final String msg)
	{
		// With an owner set, the terminal window is marked as showing a dialog and input is
		// blocked; DialogDismissListener undoes both on the cancel path.
		if (owner != null)
		{
			final TerminalWindow2 tw = (TerminalWindow2) owner;
			ZalbeVelUtil.logPrint("TerminalWindow", "dialogs: onShowMessage(): %s", message);
			tw.setDialogShowing(true);
			tw.appSettings.inputBlocked = true;
		}
		AlertDialog.Builder builder;
		if (style == 0)
		{
			builder = new AlertDialog.Builder(activity, R.style.messageDialogFullScreen);
		}
		else
		{
			builder = new AlertDialog.Builder(activity);
		}
		if (positiveText != null)
		{
			builder.setPositiveButton(positiveText, new ConfirmChoiceListener(this, 0));
		}
		// Back presses and outside touches cannot close the dialog, so only a button or the
		// countdown ends it.
		builder.setCancelable(false);
		builder.setMessage(msg);
		if (beepEnabled && negativeText != null)
		{
			builder.setNegativeButton(negativeText, new ConfirmChoiceListener(this, 1));
		}
		// A single space is the fallback title for types outside 0 to 3 when the dialog has no
		// title of its own.
		String title = " ";
		switch (type)
		{
			case 0:
				if (!muted)
				{
					EmulatorService.playBeep(0);
				}
				title = ConfigurationManager.INSTANCE.getString2(103);
				break;
			case 1:
			case 11:
				if (!muted)
				{
					EmulatorService.playBeep(2);
				}
				title = ConfigurationManager.INSTANCE.getString2(102);
				break;
			case 2:
				if (!muted)
				{
					EmulatorService.playBeep(1);
				}
				title = ConfigurationManager.INSTANCE.getString2(104);
				break;
			case 3:
				if (!muted)
				{
					EmulatorService.playBeep(1);
				}
				title = ConfigurationManager.INSTANCE.getString2(105);
				break;
		}
		// A nonempty title from the message overrides the type's title; the local variable shadows
		// the field here.
		if (this.title != null && this.title.length() > 0)
		{
			title = this.title;
		}
		builder.setTitle(title);
		dialog = builder.create();
		// Button presses and the countdown both end in dismissal, so every ending passes through
		// DialogDismissListener kind 0.
		dialog.setOnDismissListener(new DialogDismissListener(this, 0));
		dialog.show();
		// Example: timeoutSeconds 30 on a type 0 dialog starts a CountdownThread with remaining
		// 30; a type 11 dialog or a timeout of 0 starts none.
		if (beepEnabled && timeoutSeconds > 0)
		{
			countdownActive = true;
			countdownTimer = new CountdownThread(dialog, timeoutSeconds, title);
			countdownTimer.start();
		}
	}

	// start counting down dialog timeout
	//
	public final class CountdownThread extends Thread implements Runnable
	{
		/**
		 * Constant <code>UNSET_VALUE=0</code>
		 */
		public static final int UNSET_VALUE = 0;
		public final AlertDialog dialog;
		public final String text;
		public int remaining;

		@Override
		public final void run()
		{
			// Each pass posts TaskRunner code 4 to the UI thread and then checks the state. The
			// loop ends when remaining is 0 or less, the dialog is no longer showing,
			// countdownActive is false, or an interrupt is seen. This loop never lowers remaining
			// itself.
			while (true)
			{
				activity.runOnUiThread(new TaskRunner(this, 4));
				if (remaining <= 0)
				{
					break;
				}
				// A dialog already closed by a button, or a cleared countdownActive, exits without
				// marking a timeout.
				if (!dialog.isShowing() || !countdownActive)
				{
					return;
				}
				try
				{
					Thread.sleep(999L);
				}
				catch (Exception e)
				{
					if (isInterrupted())
					{
						return;
					}
				}
			}
			// timedOut is set before dismiss so the dismiss listener sees it and takes the timeout
			// branch.
			timedOut = true;
			dialog.dismiss();
		}

        /**
		 * <p>Constructor.</p>
		 *
		 * @param alertDialog   a {@link android.app.AlertDialog} object.
		 * @param timeout       the countdown length in seconds.
		 * @param defaultButton the dialog title.
		 */
		public CountdownThread(final AlertDialog alertDialog, final int timeout, final String defaultButton)
		{
			dialog = alertDialog;
			remaining = timeout;
			text = defaultButton;
		}
	}

	public interface DialogOwner
	{
	}

	public interface ResultCallback
	{
		void onResult(final boolean flag);
	}
}
