/*
 * Shows the test menu and starts the chosen test screen. onCreate builds the entries and leaves
 * out device info and network state when the restricted flag arrives in the intent. The click
 * listener maps each entry's id to an activity. Most targets are started through
 * startActivityWithProfile, which passes on the profile and the restricted flag; the two keyboard
 * entries get only the profile id. The service's Wi-Fi monitor runs with the service profile while
 * the menu is in the foreground and is stopped with null in onPause.
 */
package com.zalbevel.emulator.menu_test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvitro.common.LoggerService;
import com.zalbevel.emulator.R;
import com.zalbevel.emulator.configuration.APIErrorMessage;
import com.zalbevel.emulator.configuration.Profile;
import com.zalbevel.emulator.events.UIEventErrorOccurred;
import com.zalbevel.emulator.events.UIEventScannerType;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

import actionbar.ActionBarController;
import config.ConfigurationManager;
import app.connection.BarScanner;
import app.dialogs.TerminalActivity;
import ui.emulator.MenuAdapter;
import ui.emulator.MenuItem2;
import logging.Logger2;

public class TestMenuActivity extends TerminalActivity {

    public ConfigurationManager strings;
	public Profile profile;

    public ListView menuList;
    /**
     * True hides the device info and network rows; it is read from the "boolean" extra and handed
     * on to child screens.
     */
    public boolean isRestricted;
    /**
     * The list's scroll position, saved in onSaveInstanceState and restored in onCreate.
     */
    public int firstVisiblePosition;
    
	public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Profile profile = TestMenuActivity.this.profile;

            final MenuAdapter adapter = (MenuAdapter) menuList.getAdapter();
			// The id is taken from the item, not the position, so hiding rows in restricted mode
			// does not change which screen opens.
			MenuItem2 item = (MenuItem2) adapter.getItem(position);
			// The keyboard and scanner tests work on the loaded profile's pages and scanners.
			if ((item.id == 0 || item.id == 2) && strings.currentProfile == null)
				return;
			
			Intent intent = null;
			
			switch(item.id) {
				case 0:
					intent = new Intent(TestMenuActivity.this, ActivityKeyboard.class);
					break;
				case 1:
					intent = new Intent(TestMenuActivity.this, ActivityKeyboardConfig.class);
					break;
				case 2:
                    int profileId = profile.getId();
                    // Beeping of the "SDK" client is turned off before the scanner test opens and
                    // turned back on in onResume when the menu returns.
                    final BarScanner sdk = (BarScanner) service.clientRegistry.get("SDK");
                    if (sdk != null)
                    	sdk.setBeeping(false);

					// Both classes run the same test; the profile decides which one is started.
					if (profile.isDataWedgeEnabled()) {
						intent = new Intent(TestMenuActivity.this, ActivityScannerTestZebra.class);
					} else {
						intent = new Intent(TestMenuActivity.this, ActivityScannerTest.class);
					}
					intent.putExtra("active_profile", profileId);
					
					UIEventScannerType scannerType = service.scannerType;
					if (scannerType != null)
						intent.putExtra("scannerType", scannerType.getScannerType());
	
					startActivityWithProfile(intent);
		
					return;
				case 3:
					intent = new Intent(TestMenuActivity.this, ActivityPrinterTest.class);
					startActivityWithProfile(intent);
					return;
				case 4:
					finish();
					return;
				case 5:
                    intent = new Intent(TestMenuActivity.this, ActivityNetworkState.class);
					startActivityWithProfile(intent);
					return;	
				case 6:
                    intent = new Intent(TestMenuActivity.this, ActivityDeviceInfo.class);
					startActivityWithProfile(intent);
					return;
				case 7:
					Logger2.showMessage(TestMenuActivity.this, "Ping", 0, 0, 80);
					return;
                default:
                    return;
			}

            // Only ids 0 and 1 reach this point, so the keyboard screens get the profile id but
            // not the profile object or the restricted flag.
            intent.putExtra("active_profile", profile.getId());
            startActivity(intent);
		}
	};

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		strings = ConfigurationManager.getInstance();

		strings.configureScreen(this);

		super.onCreate(savedInstanceState);
		
		// A fresh start scrolls to the top; a recreated activity returns to the saved row.
		if (savedInstanceState != null) {
			firstVisiblePosition = savedInstanceState.getInt("firstVisible");
		} else {
			firstVisiblePosition = 0;
		}
		
		isRestricted = false;
		// The profile list passes none before a profile is loaded, and holds an empty one then.
		profile = (Profile) getIntent().getSerializableExtra("profile");
		if (profile == null)
			profile = new Profile();

		setContentView(R.layout.activity_test_menu);

        final ActionBarController ab = new ActionBarController(this, 0);
		ab.showStatusMessage(139, false);
		setupPresenter(ab, false);
		
		if (getIntent().hasExtra("boolean"))
			isRestricted = getIntent().getBooleanExtra("boolean", false);

        menuList = (ListView) findViewById(R.id.menu_list_view);
		
		final ArrayList<MenuItem2> list = new ArrayList<MenuItem2>();
		list.add(new MenuItem2(0, R.drawable.ic_keyboard_white, strings.getString2(143)));
		list.add(new MenuItem2(1, R.drawable.ic_keyboard_white, strings.getString2(152)));
        list.add(new MenuItem2(2, R.drawable.ic_scanner_white, strings.getString2(144)));
        list.add(new MenuItem2(3, R.drawable.ic_printer_white, strings.getString2(153)));
		
		// Device info is added before network state, so their order in the list differs from their
		// ids.
		if (isRestricted == false) {
            list.add(new MenuItem2(6, R.drawable.ic_device_info_white, strings.getString2(146)));
			list.add(new MenuItem2(5, R.drawable._tnx_ico_wifi_75, strings.getString2(145)));
        }
		
        list.add(new MenuItem2(4, R.drawable.ic_licensing_back_white, strings.getString2(191)));
		
		final MenuAdapter adapter = new MenuAdapter(this, list);
        menuList.setAdapter(adapter);
        menuList.setOnItemClickListener(itemClickListener);
        menuList.setSelectionFromTop(firstVisiblePosition, 0);

        // Started here and again in each onResume, and stopped in onPause by passing null.
        service.startWifiMonitor(service.profile);
		service.clientRegistry.register(this);
	}

	@Override
	public final void onResume() {
		super.onResume();
		
		if (service != null) {
			final BarScanner sdk = (BarScanner) service.clientRegistry.get("SDK");
			if (sdk != null)
			    sdk.setBeeping(true);
			service.startWifiMonitor(service.profile);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void eventErrorOccurred(final UIEventErrorOccurred message) {
		// Pending error messages are logged and ignored here
		final APIErrorMessage error = service.pollErrorMessage();
		if (error != null) {
			LoggerService.logError("TestMenuActivity", "eml: Error msg ignored: " + error.getMessage());
			eventErrorOccurred(null);
		}
	}
	
	public final void startActivityWithProfile(Intent intent) {
		// Child screens receive this profile and the restricted flag, so they can pass them on in
		// turn.
		intent.putExtra("profile", profile);
		intent.putExtra("boolean", isRestricted);
		
		startActivity(intent);
	}
	
	@Override
	public final void finish() {
		// When this activity is hosted inside a parent, the result goes to the parent, otherwise
		// to this activity; either way it is RESULT_OK with an empty intent.
		if (getParent() == null) {
			setResult(Activity.RESULT_OK, new Intent());
		} else {
			getParent().setResult(Activity.RESULT_OK, new Intent());
		}
		super.finish();
	}

	@Override
	public final void onPause() {
		service.startWifiMonitor(null);
		
		super.onPause();
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		// Saves the topmost visible row for onCreate to restore.
		outState.putInt("firstVisible", menuList.getFirstVisiblePosition());
		
		super.onSaveInstanceState(outState);
	}

}
