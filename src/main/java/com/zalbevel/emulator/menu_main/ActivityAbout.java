/*
 * Shows a list of version, license and device details. The shared ConfigurationManager configures
 * the screen, and the action bar is set up through the TerminalActivity presenter. The activity
 * then builds ten label/value rows and binds them to the list view through a MenuAdapter. Labels
 * come from appState.getString2 by numeric id. Values come from a literal app version,
 * ConfigurationManager fields, the scanner and licensing library companions, a stored preference
 * and android.os.Build. A long click on an action-bar item closes the screen.
 */
package com.zalbevel.emulator.menu_main;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.zalbevel.emulator.R;

import config.ConfigurationManager;
import actionbar.ActionBarController;
import app.dialogs.PreferencesStore;
import app.dialogs.TerminalActivity;
import app.task.MenuAdapter;
import app.task.MenuItem2;
import fr.daltevio.libraries.licensing.HOLicensing;
import fr.daltevio.libraries.scanner.ScannerManager;

import java.util.ArrayList;
import java.util.Locale;

public class ActivityAbout extends TerminalActivity {

	public ConfigurationManager appState;

	@Override
	public final void onCreate(Bundle store) {
		appState = ConfigurationManager.instance;
		appState.configureScreen(this);
		super.onCreate(store);
		
		scheduleDisplayOff(-1, false);

		setContentView(R.layout.activity_main_menu_about);

		ActionBarController actionBar = new ActionBarController(this, R.menu.actionbar_menu_back, true);
		actionBar.showStatusMessage(141, true);
		super.setupPresenter(actionBar, false);

		ListView listView = findViewById(R.id.menu_list_view);

		ArrayList<MenuItem2> items = new ArrayList<>();

		// Formats the OS line; for example, release "13" and SDK_INT 33 give "Android 13 (API
		// 33)".
		String androidVersion = String.format(Locale.getDefault(), "Android %s (API %d)",
				Build.VERSION.RELEASE, Build.VERSION.SDK_INT);

		String licenseType = PreferencesStore.INSTANCE.readString("sojpbljdsf");

		// Row ids run from 0 to 9 in display order, and the third argument is the row's value.
		items.add(new MenuItem2(0, appState.getString2(148), "1.1.0 (log)"));
		items.add(new MenuItem2(1, appState.getString2(149), appState.libVersion));
		items.add(new MenuItem2(2, appState.getString2(150), appState.version));
		items.add(new MenuItem2(3, appState.getString2(609), ScannerManager.Companion.getVersion()));
		items.add(new MenuItem2(4, appState.getString2(225), HOLicensing.Companion.getHOLBuildVersion()));
				
		items.add(new MenuItem2(5, appState.getString2(160), licenseType));
		items.add(new MenuItem2(6, appState.getString2(170), Build.MODEL));
		items.add(new MenuItem2(7, appState.getString2(171), Build.MANUFACTURER));
		items.add(new MenuItem2(8, appState.getString2(219), Build.BRAND));
		items.add(new MenuItem2(9, appState.getString2(222), androidVersion));		

		final MenuAdapter adapter = new MenuAdapter(this, items);
		listView.setAdapter(adapter);
	}

	/**
	 * The superclass handles the item first, then the activity finishes, so any long-pressed
	 * action-bar item leaves this screen.
	 */
	@Override
	public final void onMenuItemLongClick(MenuItem item) {
		super.onMenuItemLongClick(item);
		finish();
	}

}
