/*
 * Presents the main menu as four icon rows and routes clicks by row id. Id 0 opens the about
 * screen and 1 the license screen. Id 2 finishes this activity, and 3 exits, first asking for the
 * exit password when one is configured. While resumed, the activity records its class on app and
 * gives service a new Profile, which onPause clears.
 */
package com.zalbevel.emulator.menu_main;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.material.textfield.TextInputEditText;
import com.zalbevel.emulator.R;
import com.zalbevel.emulator.configuration.Profile;

import actionbar.ActionBarController;
import app.dialogs.DialogActionListener;
import app.dialogs.DialogCancelListener;
import app.dialogs.TerminalActivity;
import app.dialogs.UiActionTask;
import app.task.MenuAdapter;
import app.task.MenuItem2;
import config.ConfigurationManager;

import java.util.ArrayList;

public class MainMenuActivity extends TerminalActivity {
	
	public ConfigurationManager appState;
	
	public static final int defaultIndex = 0 ;
		
	public ListView listView;

	@Override
	public final void onCreate(Bundle store) {
		appState = ConfigurationManager.instance;
		appState.configureScreen(this);
		super.onCreate(store);
		
		scheduleDisplayOff(-1, false);

		setContentView(R.layout.activity_main_menu);
				
		ActionBarController actionBar = new ActionBarController(this);
		actionBar.showStatusMessage(138, false);
		super.setupPresenter(actionBar, false);
		
		listView = findViewById(R.id.menu_list_view);
				
		ArrayList<MenuItem2> items = new ArrayList<>();
		
		items.add(new MenuItem2(0, R.drawable.ic_about_white, appState.getString2(141)));
		items.add(new MenuItem2(1, R.drawable.ic_license_info_white, appState.getString2(215)));
		items.add(new MenuItem2(2, R.drawable.ic_licensing_back_white, appState.getString2(191)));
		items.add(new MenuItem2(3, R.drawable.ic_exit_white, appState.getString2(142)));

		final MenuAdapter adapter = new MenuAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Looks up the clicked row in the list's adapter and branches on its menuId, so the ids set in
	 * onCreate pick the action, not list positions.
	 */
	public final AdapterView.OnItemClickListener itemClickListener =  new AdapterView.OnItemClickListener() {

		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final MainMenuActivity am = MainMenuActivity.this;
			MenuAdapter adapter = (MenuAdapter)am.listView.getAdapter();
			
			MenuItem2 item = (MenuItem2) adapter.getItem(position);
			
			if (item.menuId == 0) {
				startActivity(new Intent(am, ActivityAbout.class));
			}
			else if (item.menuId == 1) {					
				
				startActivity(new Intent(am, ActivityLicenseInfo.class));
			}
			else if (item.menuId == 2) {					
				
				finish();
			}
			else if (item.menuId == 3) {
				
				// an exit password is configured: ask for it before exiting
				if (am.appState.exitPassword != null && !am.appState.exitPassword.isEmpty()) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(am);
					dialog.setTitle(am.appState.getString2(245));

					LayoutInflater inflater = LayoutInflater.from(am);
					View dialogLayout = inflater.inflate(R.layout.dialog_enter_exit_password,null);
					final TextInputEditText input = dialogLayout.findViewById(R.id.password);

					// A password made only of digits gets a numeric password field: "4821" gives a
					// number keypad, while "ab12" gives a text one.
					input.setInputType(am.appState.exitPassword.matches("[0-9]+") ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

					dialog.setView(dialogLayout);
					input.postDelayed(new UiActionTask(3, am, input), 111);
					// The entered text is handled by DialogActionListener with the input and code
					// 1; cancelling uses DialogCancelListener with the same code.
					dialog.setPositiveButton(am.appState.getString2(101), new DialogActionListener(am, input, 1));
					dialog.setNegativeButton(am.appState.getString2(100), new DialogCancelListener(1));
					dialog.show();
				} else {								
					// With no exit password set, the exit happens at once through app.shutDownAll.
					am.app.shutDownAll();
				}
			}	
		}
	}; 

	@Override
	public final void onResume () {
		super.onResume();

		app.activityClass = getClass();
		
		Profile profile = new Profile();		
		// A new Profile is created on each resume and onPause sets it back to null, so service
		// holds it only while this screen is between onResume and onPause.
		service.profile = profile;
	}

	@Override
	public final void onBackPressed() {
		// Back finishes the activity directly, without calling the superclass.
		finish();
	}

	@Override
	public final void onPause () {
		service.profile = null;
		super.onPause();		
	}
}
