/*
 * Routes a MessageDialog2 button press by code: 0 is positive, 1 is negative, and any other value
 * is neutral. Each path stops the ticker thread, recording in running whether the choice was
 * negative, then calls the matching callback.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.zalbevel.emulator.DialogCallback;

public final class MessageDialogButtonListener implements DialogInterface.OnClickListener
{
	public final MessageDialog2 messageDialog;

	public final int kind;
	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		switch (kind)
		{
			case 0:
				if (messageDialog.ticker != null)
				{
					messageDialog.ticker.running = true;
					messageDialog.ticker.interrupt();
				}
				if (messageDialog.positiveCallback != null)
				{
					messageDialog.positiveCallback.onPositive();
				}
				break;
			case 1:
				if (messageDialog.ticker != null)
				{
					messageDialog.ticker.running = false;
					messageDialog.ticker.interrupt();
				}
				// There is no null check here because createBuilder adds the negative button only
				// when negativeCallback is set.
				messageDialog.negativeCallback.onNegative();
				break;
			// The neutral path casts its callback to DialogCallback, so any neutralCallback
			// assigned must implement that type.
			default:
				if (messageDialog.ticker != null)
				{
					messageDialog.ticker.running = true;
					messageDialog.ticker.interrupt();
				}
				((DialogCallback) messageDialog.neutralCallback).onNeutral();
		}
	}

	/**
	 * <p>Constructor for MessageDialogButtonListener.</p>
	 *
	 * @param msgDialog a {@link MessageDialog2} object.
	 * @param i         a int.
	 */
	public MessageDialogButtonListener(final MessageDialog2 msgDialog, final int i)
	{
		kind = i;
		messageDialog = msgDialog;
	}
	
}
