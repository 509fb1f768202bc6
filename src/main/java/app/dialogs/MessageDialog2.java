/*
 * Configurable confirm dialog: callers set the title, texts and callbacks, then call show. show
 * builds an AlertDialog.Builder on the calling thread and hands it to a UiActionTask run on the UI
 * thread. createBuilder always adds a positive button, and adds negative or neutral buttons only
 * when their callbacks are set, each wired to MessageDialogButtonListener with codes 0, 1 and 2.
 * The message type picks the beep sound, and any button press interrupts the optional
 * TickerThread.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Spanned;
import android.text.TextUtils;

import com.zalbevel.emulator.R;
import com.zalbevel.emulator.service.EmulatorService;

import config.ConfigurationManager;

import app.connection.TaskRunner;

public final class MessageDialog2
{
	public final boolean playBeep;
	public final Activity activity;
	public final ConfigurationManager resources;
	public TickerThread ticker;
	public PositiveCallback positiveCallback;
	public NegativeCallback negativeCallback;
	public NeutralCallback neutralCallback;
	public AlertDialog dialog;
	public String negativeText;
	public String neutralText;
	public int messageType;
	public String positiveText;
	public Spanned htmlMessage;
	public String message;
	public String title;
	public final int style;

	/**
	 * <p>Constructor for MessageDialog2.</p>
	 *
	 * @param host a {@link Activity} object.
	 */
	public MessageDialog2(final Activity host)
	{
		resources = ConfigurationManager.INSTANCE;
		activity = host;
		ticker = null;
		playBeep = true;
		positiveCallback = null;
		negativeCallback = null;
		neutralCallback = null;
		style = 2;
		messageType = 0;
		// Defaults are type 0 with configured title and button texts; setErrorTitle switches the
		// type to 2.
		title = resources.getString2(103);
		positiveText = resources.getString2(101);
		negativeText = resources.getString2(100);
		neutralText = null;
	}

	public final AlertDialog.Builder createBuilder()
	{
		AlertDialog.Builder builder;
		if (style == 0)
		{
			builder = new AlertDialog.Builder(activity,
					R.style.messageDialogFullScreen);
		}
		else
		{
			builder = new AlertDialog.Builder(activity);
		}
		builder.setCancelable(false);
		// The positive button is added even with no positiveCallback; its listener then only stops
		// the ticker.
		builder.setPositiveButton(positiveText,
				new MessageDialogButtonListener(this, 0));

		if (negativeCallback != null)
		{
			builder.setNegativeButton(negativeText,
					new MessageDialogButtonListener(this, 1));
		}
		if (neutralCallback != null)
		{
			builder.setNeutralButton(neutralText,
					new MessageDialogButtonListener(this, 2));
		}
		// An HTML message takes precedence over the plain one; setMessage clears htmlMessage so
		// the plain text shows.
		builder.setMessage(htmlMessage != null ? htmlMessage : message);
		if (!TextUtils.isEmpty(title))
		{
			builder.setTitle(title);
		}
		// playBeep is final and true in the constructor, so every instance beeps here, while the
		// builder is made and before the dialog appears.
		if (playBeep)
		{
			switch (messageType)
			{
				case 0:
					EmulatorService.playBeep(0);
					break;
				case 1:
					EmulatorService.playBeep(2);
					break;
				case 2:
				case 3:
					EmulatorService.playBeep(1);
					break;
				default:
					ZalbeVelUtil.logError("MsgDialog", "dialogs: playBeep(): unknown message type: " + messageType);
			}
		}
        return builder;
	}

	/**
	 * <p>Setter for the field <code>errorTitle</code>.</p>
	 *
	 * @param s a {@link String} object.
	 */
	public final void setErrorTitle(final String s)
	{
		if (s == null)
		{
			// A null title falls back to configured string 104. The type becomes 2 either way, so
			// the dialog beeps with sound 1.
			title = resources.getString2(104);
		}
		else
		{
			title = s;
		}
		messageType = 2;
	}

	/**
	 * <p>Setter for the field <code>positiveText</code>.</p>
	 *
	 * @param s a {@link String} object.
	 */
	public final void setPositiveText(final String s)
	{
		if (s == null)
		{
			positiveText = "";
		}
		else
		{
			positiveText = s;
		}
	}

	/**
	 * <p>Setter for the field <code>message</code>.</p>
	 *
	 * @param text a {@link String} object.
	 */
	public final void setMessage(final String text)
	{
		if (text == null)
		{
			message = "";
		}
		else
		{
			message = text;
		}
		htmlMessage = null;
	}

	/**
	 * <p>show.</p>
	 */
	public final void show()
	{
		// createBuilder runs on the caller's thread, so the beep plays before the UI thread shows
		// the dialog.
		UiActionTask uiActionTask = new UiActionTask(0, this, createBuilder());
		activity.runOnUiThread(uiActionTask);
	}



	/**
	 * Interface PositiveCallback.
	 *
	 */
	public interface PositiveCallback
	{
		/**
		 * <p>onPositive.</p>
		 */
		void onPositive();
	}

	/**
	 * Interface NegativeCallback.
	 *
	 */
	public interface NegativeCallback
	{
		/**
		 * <p>onNegative.</p>
		 */
		void onNegative();
	}

	/**
	 * Interface NeutralCallback.
	 *
	 */
	public interface NeutralCallback
	{
	}

	public final class TickerThread extends Thread
	{
		/**
		 * The button listener writes running before interrupting this thread: true for positive
		 * and neutral, false for negative.
		 */
		public boolean running;

		/**
		 * {@inheritDoc}
		 */
		@Override
		public final void run()
		{
			running = true;
			// Posts TaskRunner code 5 once, then sleeps in one-second steps until interrupted; a
			// button press supplies that interrupt and ends the thread.
			activity.runOnUiThread(new TaskRunner(MessageDialog2.this, 5));

			try
			{
				while (true)
				{
					sleep(1000L);
				}
			}
			catch (InterruptedException ex)
			{
				return;
			}
		}
	}
}
