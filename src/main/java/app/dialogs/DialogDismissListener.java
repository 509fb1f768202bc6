/*
 * Runs cleanup when a dialog closes, and the kind chooses which cleanup. Kind 0 finishes a
 * MessageDialog: it clears any reported error code, passes the confirmed flag to the result
 * callback, then tells the owning terminal window how the dialog ended. Any other kind finishes an
 * SshPasswordDialog: it posts that dialog on the default EventBus and, if nothing was submitted,
 * disconnects the host.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.zalbevel.coreapi.ZalbeVelApi;
import com.zalbevel.emulator.events.UIEventErrorOccurred;

import config.HostConnection;

import org.greenrobot.eventbus.EventBus;

import app.terminal.ProcessIdDialogOkListener;
import app.terminal.SshPasswordDialog;
import app.terminal.TerminalWindow2;

public final class DialogDismissListener implements DialogInterface.OnDismissListener
{
	public final int kind;
	public final Object target;

	@Override
	public final void onDismiss(final DialogInterface dialogInterface)
	{
		switch (kind)
		{
			case 0:
			{
				final MessageDialog dialog = (MessageDialog) target;
				// ConfirmChoiceListener sets confirmed before the dismissal; a countdown timeout
				// leaves it at its initial false.
				boolean confirmed = dialog.confirmed;
				// An errorId of 0 is what the type-only constructor sets, so a code is cleared
				// only for dialogs built from an APIErrorMessage with a nonzero id.
				if (dialog.errorId != 0)
				{
					ZalbeVelApi.INSTANCE.clearErrorCode(dialog.errorId);
				}
				if (dialog.resultCallback != null)
				{
					dialog.resultCallback.onResult(confirmed);
				}
				if (dialog.owner != null)
				{
					// There are three outcomes. Confirmed goes to onDialogClosed, a timeout
					// depends on whether a negative button text exists, and a plain cancel
					// unblocks input, clears the active dialog and raises an error event.
					if (confirmed)
					{
						final TerminalWindow2 tw = (TerminalWindow2) dialog.owner;
						ZalbeVelUtil.logPrint("TerminalWindow", "dialogs: onOKPressed()");
						tw.onDialogClosed(dialog);

					}
					else if (dialog.timedOut)
					{
						// A timed-out dialog that has negative text is handled like a cancel;
						// without it, the timeout is treated like OK.
						final boolean isSwitchAction = dialog.negativeText != null;
						final TerminalWindow2 tw2 = (TerminalWindow2) dialog.owner;
						ZalbeVelUtil.logPrint("TerminalWindow", "dialogs: onTimeout(): %b", isSwitchAction);
						if (isSwitchAction)
						{
							tw2.setDialogShowing(false);
							tw2.appSettings.inputBlocked = false;
							tw2.activeDialog = null;
							tw2.eventErrorOccurred(new UIEventErrorOccurred());
						}
						else
						{
							tw2.onDialogClosed(dialog);
						}
					}
					else
					{
						final TerminalWindow2 tw3 = (TerminalWindow2) dialog.owner;
						ZalbeVelUtil.logPrint("TerminalWindow", "dialogs: onCancelPressed()");
						tw3.setDialogShowing(false);
						tw3.appSettings.inputBlocked = false;
						tw3.activeDialog = null;
						tw3.eventErrorOccurred(new UIEventErrorOccurred());
					}
				}
				break;
			}
			default:
			{
				final SshPasswordDialog dialog2 = (SshPasswordDialog) target;
				dialogInterface.cancel();
				dialog2.alertDialog = null;
				EventBus.getDefault().post(dialog2);
				// An unsubmitted password ends the pending connection: the chosen host is
				// disconnected if it is connected, otherwise disconnectHost is called with null.
				if (!dialog2.submitted)
				{
					// The callback must be a ProcessIdDialogOkListener whose holder is a
					// TerminalWindow2 and whose choice is a HostConnection; otherwise these casts
					// throw ClassCastException.
					final ProcessIdDialogOkListener processIdDialogOkListener2 = (ProcessIdDialogOkListener) dialog2.callback;
					final TerminalWindow2 tw4 = (TerminalWindow2) processIdDialogOkListener2.holder;
					final HostConnection hostConnection = (HostConnection) processIdDialogOkListener2.choice;
					if (hostConnection.connected)
					{
						tw4.service.disconnectHost(hostConnection, true);
					}
					else
					{
						tw4.service.disconnectHost(null, true);
					}
				}
			}
		}
	}

	/**
	 * <p>Constructor.</p>
	 *
	 * @param payload the object the listener works on.
	 * @param i       a int.
	 */
	public DialogDismissListener(final Object payload, final int i)
	{
		kind = i;
		target = payload;
	}
	
}
