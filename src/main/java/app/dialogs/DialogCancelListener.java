/*
 * Button handler whose effect depends on the action code fixed at construction. Codes 1 and 7
 * cancel the dialog and 9 dismisses it. Codes 0, 2 to 6 and 8 add nothing to the button's own
 * dismissal, and any other code defers to a static dismissDialog helper on a pairing activity.
 */
package app.dialogs;

import android.content.DialogInterface;

import fr.daltevio.libraries.scanner.honeywell.HoneywellPairActivity;

public final class DialogCancelListener implements DialogInterface.OnClickListener
{

	public final int action;

	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		switch (action)
		{
			case 0:
				break;
			case 1:
				dialog.cancel();
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				break;
			case 7:
				dialog.cancel();
				break;
			case 8:
				break;
			case 9:
				dialog.dismiss();
				break;
			default:
				HoneywellPairActivity.dismissDialog(dialog, which);
		}
	}

	/**
	 * <p>Constructor.</p>
	 *
	 * @param i a int.
	 */
	public DialogCancelListener(final int i)
	{
		action = i;
	}
	
}
