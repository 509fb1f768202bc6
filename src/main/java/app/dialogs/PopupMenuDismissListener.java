/*
 * Clears the activity's scanner popup menu reference when that menu closes, so the activity no
 * longer holds a dismissed menu.
 */
package app.dialogs;

import android.widget.PopupMenu;

public final class PopupMenuDismissListener implements PopupMenu.OnDismissListener
{

	public final TerminalActivity owner;

	public PopupMenuDismissListener(final TerminalActivity terminalActivity)
	{
		owner = terminalActivity;
	}

	@Override
	public final void onDismiss(final PopupMenu menu)
	{
		// release the popup menu reference
		//
		owner.scannerPopupMenu = null;
	}
	
}
