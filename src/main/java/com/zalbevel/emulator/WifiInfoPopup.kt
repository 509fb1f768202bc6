package com.zalbevel.emulator

import android.app.Activity
import android.content.Context
import android.net.wifi.WifiManager
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.zalbevel.coreapi.ZalbeVelApi
import config.ConfigurationManager

/**
 * The Wi-Fi summary opened from the title bar's Wi-Fi icon: signal, SSID and this device's host
 * entry, with the labels the network test screen uses.
 */
class WifiInfoPopup(activity: Activity) : PopupWindow(activity) {
    init {
        val strings = ConfigurationManager.instance
        val wifi = activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val info = wifi.connectionInfo
        val text = TextView(activity)
        text.setPadding(24, 24, 24, 24)
        text.text = strings.getString2(128) + ": " + WifiManager.calculateSignalLevel(info.rssi, 100) + "%\n" +
                strings.getString2(135) + ": " + info.ssid + "\n" +
                strings.getString2(131) + ": " + ZalbeVelApi.currentNames[0]
        contentView = text
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        isFocusable = true
    }
}
