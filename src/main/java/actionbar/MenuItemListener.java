/*
 * Callback contract for short and long clicks on menu items.
 */
package actionbar;

import android.view.MenuItem;

public interface MenuItemListener
{
	void onMenuItemClick(MenuItem menuItem);

	void onMenuItemLongClick(MenuItem menuItem);
}
