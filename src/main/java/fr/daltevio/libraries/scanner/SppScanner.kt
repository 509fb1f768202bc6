/*
 * Drives a Bluetooth serial barcode scanner by handing the connection work to a separate pairing
 * activity and listening for the broadcasts it sends back. configure checks the SPP settings and
 * either reports an error or calls connect, which registers a PairingReceiver and starts the
 * activity with the settings serialized as JSON. While a configuration callback is pending, the
 * receiver turns each command into a one-time configuration result. After that, it turns them into
 * connect, disconnect and data events for the listener. The pending callback, isConnected and
 * scannerEnabled are shared by these paths, and disconnect removes the receiver and broadcasts a
 * terminate intent.
 */
package fr.daltevio.libraries.scanner

import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothServerSocket
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import scanner.ConfigurationCallback
import com.google.gson.Gson
import fr.daltevio.libraries.scanner.json.SPPModeConfig
import fr.daltevio.libraries.scanner.spp.BTPairingActivityBarcodePairingActivity
import java.util.Locale

/**
 * This [BaseScanner] implements bluetooth SPP modes.
 * @param context the context where this [SppScanner] is used
 * @param sppModeConfig the strongly typed configuration
 * @param scannerManager an optional ScannerManager whose foreground socket is started on connect
 */
class SppScanner(private val context: Context,
                 private val sppModeConfig: SPPModeConfig,
                 private val scannerManager: ScannerManager?,
                 private val listener: ScannerListener
) : BaseScanner(context) {

    override val scannerType: String = "SPP"

    override val version: String = "7.1.0"
    /**
     * Set only by configure and set back to null once a result is delivered, so each configure
     * reports at most once. The receiver uses whether it is null to tell configuration results
     * from later events.
     */
    private var configurationListener: ConfigurationCallback? = null
    private var pairingReceiver: PairingReceiver? = null
    /**
     * Starts false, so scans that arrive before enableScan are only logged and never reach the
     * listener.
     */
    private var scannerEnabled: Boolean = false
    override var isConnected: Boolean = false

    /**
     * The callback is told only while not connected, so a scanner that already configured is torn
     * down without a second callback. disconnect runs in every case, which also unregisters the
     * receiver.
     */
    private fun sendOnConfigurationError(reason: Int, message: String) {
        val reasonMsg = reason.toString() + " -> " + message
        if (!isConnected) {
            Log.w(TAG, "scanners: sendOnConfigurationError(): $reasonMsg")
            this.configurationListener?.onError(reason, message)
            this.configurationListener = null
        }
        this.disconnect()
    }

    /**
     * isConnected is set before the callback runs, so code reacting to onConfigured already sees
     * the scanner as connected.
     */
    private fun sendOnConfigured() {
        Log.i(TAG, "scanners: sendOnConfigured()")
        isConnected = true
        this.configurationListener?.onConfigured(false)
        this.configurationListener = null
    }

    /**
     * The problem code is not examined: if already connected this reports success, otherwise it
     * fails configuration with -1000 and disconnects.
     */
    override fun onScannerProblem(problem: Int) {
        val reason = "no scanner selected by user"
        if (isConnected) {
            sendOnConfigured()
        } else {
            Log.w(TAG, "scanners: no scanner selected")
            sendOnConfigurationError(-1000, reason)
        }
    }

    companion object {
        private const val TAG = "ScannerSPP"

        internal var bluetoothServerSocket: BluetoothServerSocket? = null

        /**
         * Because && binds tighter than ||, each underscore check pairs only with its own prefix:
         * "Granit_12" matches, "Granit12" does not unless it contains a non-empty channelPattern.
         * A null name always returns false.
         */
        @SuppressLint("MissingPermission")
        internal fun isScanner(device: BluetoothDevice, channelPattern: String? = null): Boolean {
            return device.name != null && (device.name.startsWith("BOTG") || device.name.startsWith("RS6000")
                    || device.name.startsWith("RS507") || device.name.startsWith("RS5100")
                    || device.name.startsWith("LS3478") || device.name.startsWith("DS3678")
                    || device.name.startsWith("DS8178") || device.name.startsWith("DS2278")
                    || device.name.startsWith("LI3678") || device.name.startsWith("LI4278")
                    || channelPattern?.isNotEmpty() == true && device.name.contains(channelPattern)
                    || device.name.startsWith("8675") && device.name.contains("_")
                    || device.name.startsWith("Granit") && device.name.contains("_")
                    || device.name.startsWith("Honeywell-"))
        }
        
        const val UUID_SPP_SCANNER = "00001101-0000-1000-8000-00805F9B34FB"
        const val CMD_NO_SCANNER_SELECTED = 1
        const val CMD_SCANNER_CONNECTED = 3
        const val CMD_SCANNER_DISCONNECTED = 5
        const val CMD_SCANNER_DATA = 7

        const val SCANNER_CATEGORY = "fr.daltevio.libraries.scanner.CATEGORY"
        const val INTENT_ACTION = "com.rounding.mobile.bt.pairing.ACTION"
        const val EXTRA_COMMAND = "com.rounding.mobile.bt.pairing.extra.COMMAND"
        const val EXTRA_MAC_ADDRESS = "com.rounding.mobile.bt.pairing.extra.MAC_ADDRESS"
        const val EXTRA_NAME = "com.rounding.mobile.bt.pairing.extra.NAME"
        const val EXTRA_DATA = "com.rounding.mobile.bt.pairing.extra.DATA"
    }

    /**
     * Inner class, so it reads and updates the enclosing scanner's pending callback and flags
     * directly. It is registered in connect and removed by unregisterPairingReceiver.
     */
    inner class PairingReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent?) {
            if (intent?.action == INTENT_ACTION
                && intent.hasExtra(EXTRA_COMMAND)
            ) {
                // A missing or unknown command falls through every branch and is ignored.
                when (intent.getIntExtra(EXTRA_COMMAND, -1)) {
                    CMD_NO_SCANNER_SELECTED -> {
                        val reason = "no scanner connected"
                        sendOnConfigurationError(-1000, reason)
                    }
                    // During configuration a connect completes configure; afterwards it is treated
                    // as a reconnect and passed to the listener with a MAC address and name that
                    // may be null.
                    CMD_SCANNER_CONNECTED -> {
                        if (configurationListener != null) {
                            sendOnConfigured()
                        } else {
                            val macAddress = intent.getStringExtra(EXTRA_MAC_ADDRESS)
                            val name = intent.getStringExtra(EXTRA_NAME)
                            isConnected = true
                            listener.onScannerConnected(scannerType, macAddress, name)
                        }
                    }
                    // During configuration a disconnect fails it with -1102, which also tears down
                    // the receiver; afterwards it only clears isConnected and notifies the
                    // listener.
                    CMD_SCANNER_DISCONNECTED -> {
                        if (configurationListener != null) {
                            val reason = "scanner disconnected"
                            sendOnConfigurationError(-1102, reason)
                        } else {
                            val macAddress = intent.getStringExtra(EXTRA_MAC_ADDRESS)
                            val name = intent.getStringExtra(EXTRA_NAME)
                            isConnected = false
                            listener.onScannerDisconnected(scannerType, macAddress, name)
                        }
                    }
                    // Data is dropped silently while a configuration is pending; a missing extra
                    // becomes an empty string with length 0.
                    CMD_SCANNER_DATA -> {
                        if (configurationListener == null) {
                            val dataStr = intent.getStringExtra(EXTRA_DATA) ?: ""
                            if (scannerEnabled) {
                                listener.onScannerData(scannerType, dataStr, dataStr.length, 8)
                            } else {
                                Log.i(
                                    TAG, "scanners:" + scannerType
                                            + ": scanner disabled, ignoring scanned data: "
                                            + dataStr
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets the state and removes any old receiver before validating, so a repeat configure
     * starts fresh. The checks run in order and only the first failure is reported: off (-7100), a
     * type other than 4 or 110 (-7101), an unlisted barcode type (-7102, skipped for 110), then a
     * bad MAC (-7103). For example, type 110 with barcode "XYZ" goes straight to the MAC check.
     */
    override fun configure(
        activity: Activity?,
        configurationListener: ConfigurationCallback
    ) {
        isConnected = false
        this.configurationListener = configurationListener
        this.activity = activity
        unregisterPairingReceiver()

        // scanner type 110 accepts any barcode type
        val implicitScannerType = sppModeConfig.scannerType == 110
        when {
            !sppModeConfig.on -> {
                val reason = "on == false"
                sendOnConfigurationError(-7100, reason)
            }
            !implicitScannerType && sppModeConfig.scannerType != 4 -> {
                val reason = "scanner type = ${sppModeConfig.scannerType}"
                sendOnConfigurationError(-7101, reason)
            }
            !implicitScannerType && sppModeConfig.barcodeType != "CMD" && sppModeConfig.barcodeType != "FNC3"
                    && sppModeConfig.barcodeType != "FNC3_RS5100" && sppModeConfig.barcodeType != "BUDGIE"
                    && sppModeConfig.barcodeType != "HONEYWELL" && sppModeConfig.barcodeType != "BT" -> {
                val reason = "barcode type = ${sppModeConfig.barcodeType}"
                sendOnConfigurationError(-7102, reason)
            }
            sppModeConfig.macAddress == null
                    || sppModeConfig.macAddress == "02:00:00:00:00:00"
                    || !BluetoothAdapter.checkBluetoothAddress(sppModeConfig.macAddress!!.toUpperCase(Locale.ROOT)) -> {
                val reason = "mac = ${sppModeConfig.macAddress}"
                sendOnConfigurationError(-7103, reason)
            }
            else -> connect()
        }
    }

    /**
     * An IllegalArgumentException from unregistering a receiver that is not registered is ignored,
     * and the reference is cleared either way, so repeated calls do no harm.
     */
    private fun unregisterPairingReceiver() {
        pairingReceiver?.let {
            try {
                context.unregisterReceiver(it)
            } catch (e: IllegalArgumentException) {
                // do nothing
            }
            pairingReceiver = null
        }
    }

    override fun enableScan() {
        Log.i(TAG, "scanners: enableScan(): " + scannerType)
        scannerEnabled = true
    }

    override fun disableScan() {
        Log.i(TAG, "scanners: disableScan(): " + scannerType)
        scannerEnabled = false
    }

    /**
     * The pending configuration callback is left untouched here. The terminate broadcast carries
     * SCANNER_CATEGORY so the pairing activity can close itself.
     */
    override fun disconnect() {
        isConnected = false
        Log.i(TAG, "scanners: disconnect(): " + scannerType)
        unregisterPairingReceiver()
        val closePairingActivity = Intent("com.rounding.mobile.bt.pairing.TERMINATE")
        closePairingActivity.addCategory(SCANNER_CATEGORY)
        context.sendBroadcast(closePairingActivity)
    }

    /**
     * Release does nothing beyond disconnect.
     */
    override fun release() {
        Log.i(TAG, "scanners: release(): " + scannerType)
        disconnect()
    }

    /**
     * Start the BTPairingActivityBarcodePairingActivity to connect the scanner.
     * NOTE: if the activity parameter is null, this will set FLAG_ACTIVITY_NEW_TASK intent flag.
     */
    override fun connect(): Boolean {
        Log.i(TAG, "scanners: ScannerSPP: connect()")
        isConnected = false
        this.scannerManager?.foregroundSocketStart()
        // The receiver is created only if none exists, so repeated connect calls reuse it. On
        // Android 13 and later it is registered as not exported, so only broadcasts from this app
        // reach it.
        if (pairingReceiver == null) {
            pairingReceiver = PairingReceiver()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(
                    pairingReceiver,
                    IntentFilter(INTENT_ACTION),
                    Context.RECEIVER_NOT_EXPORTED
                )
            } else {
                context.registerReceiver(
                    pairingReceiver,
                    IntentFilter(INTENT_ACTION)
                )
            }
        }
        val sppPairingActivity = Intent(context, BTPairingActivityBarcodePairingActivity::class.java)
        // The whole configuration travels as JSON under "jsonParams" together with the version
        // string.
        sppPairingActivity.putExtra("jsonParams", Gson().toJson(sppModeConfig))
        sppPairingActivity.putExtra("version", version)
        activity?.let {
            it.startActivity(sppPairingActivity)
        } ?: sppPairingActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).also {
            context.startActivity(sppPairingActivity)
        }
        // Always true, because the real outcome arrives later through the receiver's broadcasts.
        return true
    }

    override fun isBluetoothMandatory(): Boolean {
        return true
    }



    /**
     * Read-only view of the configuration passed to the constructor.
     */
    val config: SPPModeConfig get() = sppModeConfig
}
