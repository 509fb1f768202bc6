/*
 * Asks the installed com.daltevio.hcm package for device details over broadcasts and reports them
 * through ResultCallback. The constructor checks that the package is installed, stamps a
 * time-based requestId, arms a 13-second timeout, registers ResponseReceiver for four actions and
 * sends the first DATA_REQUEST. The receiver also hears that request and answers with an OEM_DATA
 * broadcast carrying the same id. A matching OEM_DATA starts the HCM service once and schedules a
 * resend through DelayedTask. Either response action cancels the timeout, unregisters the receiver
 * and passes the parsed values to onSuccess.
 */
package app.hcm

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log


class DataRequestCollector(cx: Context, extras: Bundle, callback: ResultCallback) {
    val context: Context = cx
    val extras: Bundle = extras
    val callback: ResultCallback = callback
    val receiver: ResponseReceiver = ResponseReceiver()
    val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Code 0 makes this task unregister the receiver and report "timeout". It is posted in init
     * and removed when a response action arrives.
     */
    val timeoutTask: DelayedTask = DelayedTask(this, 0)
    /**
     * Set to the construction time in milliseconds and sent as the "controller" extra, so OEM_DATA
     * broadcasts can be matched to this instance. It stays 0 when the package is missing.
     */
    var requestId: Long = 0
    /**
     * Guards the service start, so repeated matching OEM_DATA broadcasts start HCMService at most
     * once per collector.
     */
    var serviceStarted: Boolean = false

    init {
        var info: PackageInfo? = null
        try {
            info = cx.getPackageManager().getPackageInfo("com.daltevio.hcm", 0)
        } catch (e: PackageManager.NameNotFoundException) {
            // HCM package not installed
        }
        if (info != null) {
            this.requestId = System.currentTimeMillis()
            // Posted before the receiver is registered, so the 13000 ms window covers the whole
            // exchange.
            handler.postDelayed(timeoutTask, 13 * 1000);
            val filter: IntentFilter = IntentFilter("com.daltevio.hcm.DATA_REQUEST")
            filter.addAction("com.daltevio.hcm.response.DATA_REQUEST")
            filter.addAction("com.daltevio.hcm.OEM_DATA")
            filter.addAction("com.daltevio.hcm.response.OEM_DATA")
            // Registration must come before sendDataRequest, because the receiver handles the
            // DATA_REQUEST that is about to be sent.
            context.registerReceiver(receiver, filter)
            sendDataRequest()
        } else {
            // No receiver or timeout is set up on this path, so this is the only callback the
            // caller receives.
            callback.onFailure("missing HCM package")
        }
    }

    fun sendDataRequest() {
        Log.v("DataRequestCollector", "receivers: sendSerialIntent()");
        val intent: Intent = Intent("com.daltevio.hcm.DATA_REQUEST")
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("controller", this.requestId)
        // Only Boolean, String, Int and Long values are copied. Any other extra type, such as a
        // nested Bundle or an array, is dropped from the request.
        for (key: String? in extras.keySet()) {
            val value: Any? = extras.get(key)
            if (value is Boolean) {
                intent.putExtra(key, (value as Boolean?)!!)
            } else if (value is String) {
                intent.putExtra(key, value as String?)
            } else if (value is Int) {
                intent.putExtra(key, (value as Int?)!!)
            } else if (value is Long) {
                intent.putExtra(key, (value as Long?)!!)
            }
        }
        // No receiver permission is given, so any receiver registered for this action can get the
        // broadcast.
        context.sendOrderedBroadcast(intent, null)
    }

    inner class ResponseReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.v("DataRequestCollector", "receivers: onReceive(): " + intent?.getAction())
            // The collector's own request arrives here. It replies with OEM_DATA tagged with the
            // same id and reads no data from the request.
            if (intent?.getAction() == "com.daltevio.hcm.DATA_REQUEST") {
                val replyIntent = Intent("com.daltevio.hcm.OEM_DATA")
                replyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                replyIntent.putExtra("controller", this@DataRequestCollector.requestId)
                this@DataRequestCollector.context.sendOrderedBroadcast(replyIntent, null)
            } else if (intent?.getAction() == "com.daltevio.hcm.OEM_DATA") {
                // A missing extra yields -1, which cannot equal a time-based requestId, so
                // broadcasts without this collector's id are ignored.
                if (intent.getLongExtra("controller", -1) == this@DataRequestCollector.requestId) {
                    if (!this@DataRequestCollector.serviceStarted) {
                        this@DataRequestCollector.serviceStarted = true
                        val serviceIntent = Intent()
                        serviceIntent.setComponent(
                            ComponentName(
                                "com.daltevio.hcm",
                                "com.daltevio.hcm.HCMService"
                            )
                        )
                        serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        // From API 26 the foreground variant is used, because plain background
                        // service starts are restricted there.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            this@DataRequestCollector.context.startForegroundService(serviceIntent)
                        } else {
                            this@DataRequestCollector.context.startService(serviceIntent)
                        }
                    }
                    // Each matching OEM_DATA schedules a DelayedTask with code 1, which calls
                    // sendDataRequest again after 399 ms and repeats the DATA_REQUEST and OEM_DATA
                    // round.
                    this@DataRequestCollector.handler.postDelayed(DelayedTask(this@DataRequestCollector, 1), 399)
                }
            } else {
                // The filter leaves only the two response actions (or a null intent) for this
                // branch. The timeout is cancelled first, so it cannot report failure after a
                // success.
                this@DataRequestCollector.handler.removeCallbacks(this@DataRequestCollector.timeoutTask)
                try {
                    this@DataRequestCollector.context.unregisterReceiver(this@DataRequestCollector.receiver)
                } catch (e: IllegalArgumentException) {
                    // receiver was already unregistered
                }
                var serialName: String?
                val licenseUrl: String?
                var filteredBluetoothDeviceName: String?
                val filteredWifiDeviceName: String

                // For a DATA_REQUEST response, a missing serial becomes "", and missing MACs fall
                // back to "02:00:00:00:00:00". The license URL may stay null.
                if (intent?.getAction() == "com.daltevio.hcm.response.DATA_REQUEST") {
                    serialName = intent?.getStringExtra("com.daltevio.hcm.extra.data_request.system.SERIAL")
                    if (serialName == null) {
                        serialName = ""
                    }
                    intent.getBooleanExtra("com.daltevio.hcm.extra.data_request.system.IS_ANDROID_ID", false)
                    var bluetoothMac: String? =
                        intent.getStringExtra("com.daltevio.hcm.extra.data_request.system.BLUETOOTH_MAC")
                    if (bluetoothMac == null) {
                        bluetoothMac = "02:00:00:00:00:00"
                    }
                    var wifiMac: String? =
                        intent.getStringExtra("com.daltevio.hcm.extra.data_request.system.WIFI_MAC")
                    if (wifiMac == null) {
                        wifiMac = "02:00:00:00:00:00"
                    }
                    licenseUrl = intent.getStringExtra("com.daltevio.hcm.extra.data_request.LICENSE_URL")

                    filteredBluetoothDeviceName = bluetoothMac
                    filteredWifiDeviceName = wifiMac

                } else if (intent?.getAction() == "com.daltevio.hcm.response.OEM_DATA") {
                    // The OEM response supplies only the serial and the Bluetooth MAC. The Wi-Fi
                    // MAC always takes the fallback value, and licenseUrl is null.
                    serialName = intent.getStringExtra("com.daltevio.hcm.extra.oem.SERIAL")
                    if (serialName == null) {
                        serialName = ""
                    }
                    filteredBluetoothDeviceName = intent.getStringExtra("com.daltevio.hcm.extra.oem.BLUETOOTH_MAC")
                    if (filteredBluetoothDeviceName == null) {
                        filteredBluetoothDeviceName = "02:00:00:00:00:00"
                    }
                    licenseUrl = null
                    filteredWifiDeviceName = "02:00:00:00:00:00"
                } else {
                    // Reached only when the action is null. For example, the caller then gets
                    // serial "N/A" with both fallback MACs.
                    serialName = "N/A"
                    licenseUrl = null
                    filteredBluetoothDeviceName = "02:00:00:00:00:00"
                    filteredWifiDeviceName = "02:00:00:00:00:00"
                }

                val callback = this@DataRequestCollector.callback

                // The last two arguments are always null on this path.
                callback.onSuccess(serialName, //Device serial
                    filteredBluetoothDeviceName, //Bluetooth MAC
                    filteredWifiDeviceName, //Wi-Fi MAC
                    licenseUrl, //Licensing server URL
                    null,
                    null)
            }
        }
    }

    /**
     * The collector answers once: onFailure when HCM is missing or does not answer in time,
     * onSuccess with what HCM reported.
     */
    interface ResultCallback {
        fun onFailure(errorMessage: String)
        fun onSuccess(serial: String?, bluetoothMac: String?, wifiMac: String?, licenseUrl: String?,
                      extra1: String?, extra2: String?) {}
    }
}
