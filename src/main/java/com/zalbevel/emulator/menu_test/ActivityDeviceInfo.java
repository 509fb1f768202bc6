package com.zalbevel.emulator.menu_test;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ListView;

import com.zalbevel.emulator.R;

import java.util.ArrayList;
import java.util.List;

import actionbar.ActionBarController;
import app.dialogs.PreferencesStore;
import app.dialogs.TerminalActivity;
import app.task.MenuAdapter;
import app.task.MenuItem2;
import config.ConfigurationManager;

public class ActivityDeviceInfo extends TerminalActivity {

    /**
     * Row clicks go to a listener that ignores them, so every row is display-only.
     */
    public final ItemClickListener itemClickListener = new ItemClickListener();
    public ConfigurationManager settings;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The screen is configured before super.onCreate, and the same order is kept in the other
        // test screens.
        settings = ConfigurationManager.INSTANCE;
        settings.configureScreen(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test_menu_network_state);
        ActionBarController actionBarMenu = new ActionBarController(this, R.menu.actionbar_menu_back, true);
        actionBarMenu.showStatusMessage(146, true);
        setupPresenter(actionBarMenu, false);

        ListView listView = (ListView) findViewById(R.id.menu_list_view);
        List<MenuItem2> data = new ArrayList<>();
        // itemId grows only when a row is added, so row ids stay consecutive even when an address
        // row is skipped.
        int itemId = 0;

        // manufacturer
        MenuItem2 item = new MenuItem2(itemId++, settings.getString2(171), Build.MANUFACTURER);
        data.add(item);
        // model
        item = new MenuItem2(itemId++, settings.getString2(170), Build.MODEL);
        data.add(item);
        item = new MenuItem2(itemId++, settings.getString2(160), PreferencesStore.INSTANCE.readString("sojpbljdsf"));
        data.add(item);
        // addresses that are missing or hidden by the system are skipped
        String hardwareAddress = PreferencesStore.INSTANCE.readString("sjfjfihges");
        // A row is added only when the value is non-empty and differs from 02:00:00:00:00:00.
        if (!TextUtils.isEmpty(hardwareAddress) && !hardwareAddress.equals("02:00:00:00:00:00")) {
            item = new MenuItem2(itemId++, settings.getString2(173), hardwareAddress);
            data.add(item);
        }
        String secondHardwareAddress = PreferencesStore.INSTANCE.readString("sjaafihges");
        if (!TextUtils.isEmpty(secondHardwareAddress) && !secondHardwareAddress.equals("02:00:00:00:00:00")) {
            item = new MenuItem2(itemId++, settings.getString2(174), secondHardwareAddress);
            data.add(item);
        }



        item = new MenuItem2(itemId++, settings.getString2(161), Build.VERSION.RELEASE);
        data.add(item);
        // On Android the os.version property holds the kernel version, not the release shown
        // above.
        item = new MenuItem2(itemId++, settings.getString2(162), System.getProperty("os.version"));
        data.add(item);
        item = new MenuItem2(itemId++, settings.getString2(163), Build.FINGERPRINT);
        data.add(item);

        MenuAdapter adapter = new MenuAdapter(this, data);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public final void onMenuItemLongClick(MenuItem item) {
        super.onMenuItemLongClick(item);

        finish();
    }


}
