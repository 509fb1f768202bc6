package com.zalbevel.emulator;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalbevel.coreapi.ZalbeVelApi;

import config.ConfigurationManager;

/**
 * Wi-Fi state (signal, SSID, this device's host entry, with the network test screen's labels)
 * shown under the action bar's Wi-Fi icon, refreshed every second while it shows; any touch
 * closes it.
 */
public final class WifiInfoPopup
        extends PopupWindow
{
    public View contentView;

    public final Runnable pendingRunnable;

    public WifiInfoPopup(Activity activity)
    {
        super(activity);
        final ConfigurationManager strings = ConfigurationManager.INSTANCE;
        final WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final TextView text = new TextView(activity);
        text.setBackgroundColor(0xEE000000);
        text.setTextColor(0xFFFFFFFF);
        text.setPadding(24, 16, 24, 16);
        this.contentView = text;
        this.pendingRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
                text.setText(strings.getString2(128) + ": " + (info == null ? "-" : WifiManager.calculateSignalLevel(info.getRssi(), 100) + "%") + "\n"
                        + strings.getString2(135) + ": " + (info == null ? "-" : info.getSSID()) + "\n"
                        + strings.getString2(131) + ": " + ZalbeVelApi.INSTANCE.getCurrentNames()[0]);
                text.postDelayed(this, 1000);
            }
        };
        setContentView(text);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        text.setOnTouchListener(new DismissTouchListener(this));
        setOnDismissListener(new PopupDismissListener(this, 1));
        this.pendingRunnable.run();
    }

    /** Stops the refresh even when the owner replaced the dismiss listener. */
    @Override
    public void dismiss()
    {
        if (this.contentView != null)
        {
            this.contentView.removeCallbacks(this.pendingRunnable);
        }
        super.dismiss();
    }
}
