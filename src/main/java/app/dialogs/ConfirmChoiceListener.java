/*
 * Records which button closed a MessageDialog: choice 0 sets confirmed to true, any other choice
 * sets it false, and both dismiss the dialog so its dismiss listener can read the flag.
 */
package app.dialogs;

import android.content.DialogInterface;

public final class ConfirmChoiceListener implements DialogInterface.OnClickListener
{
	public final int choice;
	public final MessageDialog dialog;


	@Override
	public final void onClick(final DialogInterface dialogInterface, final int which)
	{
		switch (choice)
		{
			case 0:
				dialog.confirmed = true;
				dialogInterface.dismiss();
				break;
			default:
				dialog.confirmed = false;
				dialogInterface.dismiss();
		}
	}

	public ConfirmChoiceListener(final MessageDialog messageDialog, final int choiceNumber)
	{
		choice = choiceNumber;
		dialog = messageDialog;
	}
	
}
