/*
 * Icon callbacks; the shared click listener calls the wifi method and the active-state method.
 */
package actionbar;

import android.view.View;

public interface IconClickListener
{
	void onIconClickMultiSession(View actionView);

	void onIconClickWifiInfo(View view);

	void setIconActive(View view, boolean isActive);
}
