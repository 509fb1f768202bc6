/*
 * Shows live Wi-Fi status that refreshes once a second. refreshTask reads the connection info from
 * WifiManager and three names from the core API, writes them into the rows' subtexts, and reposts
 * itself after 1000 ms. updateRow drops the DNS, BSSID and SSID rows while their values are
 * unusable and reinserts them at the slot displayPosition computes. onStart restarts the loop and
 * onStop cancels it.
 */
package com.zalbevel.emulator.menu_test;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.zalbevel.coreapi.ZalbeVelApi;
import com.zalbevel.emulator.R;

import java.util.ArrayList;

import actionbar.ActionBarController;
import config.ConfigurationManager;
import app.dialogs.TerminalActivity;
import ui.emulator.ItemClickListener;
import ui.emulator.MenuAdapter;
import ui.emulator.MenuItem2;

public class ActivityNetworkState extends TerminalActivity {

	public static final int DEFAULT_FLAGS = 0;

    // Menu Items
    private static final int MNU_SIGNAL_STRENGTH = 0;
    private static final int MNU_GATEWAY = 1;
    private static final int MNU_DNS = 2;
    private static final int MNU_HOST = 3;
    private static final int MNU_BSSID = 4;
    private static final int MNU_LINKSPEED = 5;
    private static final int MNU_RSSI = 6;
    private static final int MNU_SSID = 7;
    private static final int MNU_FREQUENCY = 8;

	public WifiManager wifiManager;
    public ConfigurationManager strings;

    public ZalbeVelApi api;
	
	public MenuAdapter adapter;
	public ListView listView;
	public final ItemClickListener itemClickListener = new ItemClickListener();

    public final Runnable refreshTask = new Runnable() {

		@Override
		public final void run() {
			WifiInfo info = ActivityNetworkState.this.wifiManager.getConnectionInfo();

            // Index 0 fills the host row, 1 the gateway and 2 the DNS row, so the array needs at
            // least three entries.
            final String[] networkNames = api.getNames();

			// With 100 levels, calculateSignalLevel maps the RSSI onto 0..99, which is shown as a
			// percentage.
			adapter.findItemById(MNU_SIGNAL_STRENGTH).subtext = WifiManager.calculateSignalLevel(info.getRssi(), 100) + "%";
			adapter.findItemById(MNU_GATEWAY).subtext = networkNames[1];
			adapter.findItemById(MNU_HOST).subtext = networkNames[0];
			
			// Only these three rows can disappear, so only they go through updateRow; the other
			// rows are never removed, and findItemById returns them directly.
			updateRow(adapter.findItemById(MNU_DNS), networkNames[2], MNU_DNS);
			updateRow(adapter.findItemById(MNU_BSSID), info.getBSSID(), MNU_BSSID);
			adapter.findItemById(MNU_LINKSPEED).subtext = String.valueOf(info.getLinkSpeed());
			adapter.findItemById(MNU_RSSI).subtext = String.valueOf(info.getRssi());
			updateRow(adapter.findItemById(MNU_SSID), info.getSSID(), MNU_SSID);
            adapter.findItemById(MNU_FREQUENCY).subtext = String.valueOf(info.getFrequency());
			
			// The subtexts are changed in place, so the adapter must be told before the list
			// redraws.
			adapter.notifyDataSetChanged();
			
			listView.postDelayed(this, 1000);
		}
	};
	
	/**
	 * Removes the row when value is empty, equals that fixed address string, or contains "ssid>";
	 * otherwise it makes sure the row exists and sets its subtext. A null menuItem means the row
	 * is currently removed, so it is recreated with the label id onCreate used for it (130 for
	 * DNS, 135 for SSID, 132 for BSSID) and inserted at its ordered slot.
	 */
	public final void updateRow(MenuItem2 menuItem, String value, int menuId) {
		if (TextUtils.isEmpty(value) || value.equals("02:00:00:00:00:00") || value.contains("ssid>")) {
			if (menuItem != null)
				adapter.remove(menuItem);
		} else {
			if (menuItem == null) {
				menuItem = new MenuItem2(menuId, strings.getString2(menuId == MNU_DNS ? 130 : menuId == MNU_SSID ? 135 : 132));
				adapter.insert(menuItem, displayPosition(menuId));
				
			}
			menuItem.subtext = value;
		}
	}
	
	/**
	 * Counts the rows in the fixed order that come before menuId and are currently present, which
	 * gives the adapter index the row belongs at. Example: with DNS removed, reinserting BSSID
	 * counts SIGNAL, GATEWAY and HOST and returns 3.
	 */
	private int displayPosition(int menuId) {
		final int[] order = {MNU_SIGNAL_STRENGTH, MNU_GATEWAY, MNU_DNS, MNU_HOST, MNU_BSSID, MNU_LINKSPEED, MNU_FREQUENCY, MNU_RSSI, MNU_SSID};
		int position = 0;
		for (int id : order) {
			if (id == menuId)
				break;
			if (adapter.findItemById(id) != null)
				position++;
		}
		return position;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
        strings = ConfigurationManager.getInstance();

        strings.configureScreen(this);
        super.onCreate(savedInstanceState);
		
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		
		api = ZalbeVelApi.Companion.getINSTANCE();
		
		setContentView(R.layout.activity_test_menu_network_state);
		
		final ActionBarController ab = new ActionBarController(this, R.menu.actionbar_menu_back, true);

        ab.showStatusMessage(145, true);
        ab.actionListener = this;
		setupPresenter(ab, false);

		listView = (ListView) findViewById(R.id.menu_list_view);
		
		final ArrayList<MenuItem2> list = new ArrayList<MenuItem2>();
        list.add(new MenuItem2(MNU_SIGNAL_STRENGTH, strings.getString2(128)));
        list.add(new MenuItem2(MNU_GATEWAY, strings.getString2(129)));
        list.add(new MenuItem2(MNU_DNS, strings.getString2(130)));
        list.add(new MenuItem2(MNU_HOST, strings.getString2(131)));
        list.add(new MenuItem2(MNU_BSSID, strings.getString2(132)));
        list.add(new MenuItem2(MNU_LINKSPEED, strings.getString2(133)));
        list.add(new MenuItem2(MNU_FREQUENCY, strings.getString2(180)));
        list.add(new MenuItem2(MNU_RSSI, strings.getString2(134)));
        list.add(new MenuItem2(MNU_SSID, strings.getString2(135)));
		
		adapter = new MenuAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.post(refreshTask);
	}

	@Override
	public final void onMenuItemLongClick(android.view.MenuItem item) {
        super.onMenuItemLongClick(item);
        finish();
	}

	@Override
	public final void onStart() {
		super.onStart();
		// Guarded because the list view is only assigned in onCreate.
		if (listView != null)
			listView.post(refreshTask);
	}

	@Override
	public final void onStop() {
		// Removes every pending post of the task, so no refresh touches the adapter while the
		// screen is stopped.
		listView.removeCallbacks(refreshTask);
		super.onStop();
	}
}
