/*
 * Connects a ProGlove scanner through the separate companion app, which it launches and then
 * listens to by broadcast. configure checks that the config is on and that the app package is
 * installed. connect then registers a receiver for scanner state and barcode broadcasts and opens
 * the app's pairing screen. State broadcasts drive the outcome: CONNECTED reports success, while
 * DISCONNECTED either reports a loss or, when a configuration is still pending, schedules the base
 * class's inactivityRunnable. A pending ConfigurationCallback is answered once and then cleared,
 * after which events go to the ScannerListener; barcodes are forwarded only while scannerEnabled
 * is set.
 */
package fr.daltevio.libraries.scanner

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import scanner.ConfigurationCallback
import fr.daltevio.libraries.scanner.json.ProGloveConfig

class ProGloveScanner internal constructor(
    private val context: Context,
    bluetoothAdapter: BluetoothAdapter,
    private val proGloveConfig: ProGloveConfig,
    private val listener: ScannerListener
) : BaseScanner(context, bluetoothAdapter) {
    override val scannerType = "ProGlove"
    override val version: String = "1.0.0"


    //--------------------------------------------------------------------------------------------------------------------------------------------------
    // CLASS MEMBERS
    //--------------------------------------------------------------------------------------------------------------------------------------------------
    // SCANNER
    private var scanReceiver: ProGloveReceiver? = null
    override var isConnected: Boolean = false
    /**
     * Set by configure and answered at most once; while it is non-null, a configuration is still
     * awaiting its result.
     */
    private var configurationListener: ConfigurationCallback? = null
    private var scannerEnabled = false

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    // SCANNER CALLBACK
    //--------------------------------------------------------------------------------------------------------------------------------------------------
    private fun registerProGloveReceiver() {
        // Registers only when no receiver exists, so calling connect again does not add a second
        // registration for the same actions.
        if (scanReceiver == null) {
            with(IntentFilter(PROGLOVE_ACTION_STATE)) {
                addAction(PROGLOVE_ACTION_BARCODE)
                // The filter takes the two actions plus the configured category; a broadcast
                // carrying a category that is not in the filter does not match.
                addCategory(proGloveConfig.category)

                scanReceiver = ProGloveReceiver().also {
                    context.registerReceiver(it, this)
                }
            }
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    // CALLBACK
    //--------------------------------------------------------------------------------------------------------------------------------------------------
    private fun sendOnConfigurationError(errorCode: Int, errorMessage: String) {
        // Errors are reported only while not connected; a connected scanner is still disconnected
        // below, but no error is sent.
        if (!isConnected) {
            Companion.run {
                Log.w(TAG, "scanners:warnings: sendOnConfigurationError(): $errorCode -> $errorMessage")
            }
            if (configurationListener == null) {
                Companion.run {
                    Log.w(TAG, "scanners:warnings: sendOnConfigurationError(): #1")
                }
                // With no pending configuration the error goes to the general listener; otherwise
                // the callback receives it once and is then cleared.
                listener.onScannerError(scannerType, errorCode, errorMessage)
            } else {
                Companion.run {
                    Log.w(TAG, "scanners:warnings: sendOnConfigurationError(): #2")
                }
                configurationListener?.onError(errorCode, errorMessage)
                configurationListener = null
            }
        }

        // Runs on every path, broadcasting DISCONNECT and unregistering the receiver.
        disconnect()
    }

    private fun sendOnConfigured() {
        Companion.run {
            Log.i(TAG, "scanners: sendOnConfigured(): $isConnected")
        }

        isConnected = true
        // Same routing as errors: a pending configuration gets onConfigured(false) once, and later
        // connections go to onScannerConnected with empty strings.
        if (configurationListener == null) {
            listener.onScannerConnected(scannerType, "", "")
        } else {
            configurationListener?.onConfigured(false)
            configurationListener = null
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    // SCANNER
    //--------------------------------------------------------------------------------------------------------------------------------------------------
    override fun configure(activity: Activity?, configurationListener: ConfigurationCallback) {
        isConnected = false
        this.configurationListener = configurationListener
        this.activity = activity

        // A null launch intent is taken to mean the companion app is not installed; the lookup
        // result is used only for that check.
        val intent = context.packageManager?.getLaunchIntentForPackage(PACKAGE_PRO_GLOVE_CLIENT)

        // The old receiver is dropped before validation, so a failed configure also leaves no
        // receiver registered.
        if (scanReceiver != null) {
            context.unregisterReceiver(scanReceiver)
            scanReceiver = null
        }

        when {
            // Codes -7000 (config off) and -7001 (app missing) go through
            // sendOnConfigurationError, which reaches the new callback because isConnected was
            // just cleared.
            !proGloveConfig.on ->
                sendOnConfigurationError(-7000, "on == false")
            intent == null ->
                sendOnConfigurationError(-7001, "please install the proglove insight app")
            else -> connect()
        }
    }

    override fun isBluetoothMandatory(): Boolean = true

    override fun connect(): Boolean {
        super.connect()
        registerProGloveReceiver()
        // Connection is confirmed only later by a CONNECTED state broadcast, so isConnected stays
        // false while the pairing screen is shown.
        isConnected = false
        val intent = Intent()
        intent.component = ComponentName(PACKAGE_PRO_GLOVE_CLIENT, ACTIVITY_PRO_GLOVE_CLIENT)
        // NEW_TASK is set because the activity is started from a Context that need not be an
        // Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
        return true
    }

    override fun disconnect() {
        isConnected = false
        Companion.run {
            Log.i(TAG, "scanners: disconnect(): $scannerType")
        }
        // The receiver is removed right after this broadcast, so state broadcasts the app sends in
        // response are not handled here.
        with(Intent(PROGLOVE_ACTION_DISCONNECT)) {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.sendBroadcast(this)
        }
        scanReceiver?.run {
            context.unregisterReceiver(this)
            scanReceiver = null
        }
    }

    override fun enableScan() {
        // Only the log depends on the connection; the flag is set either way, so scanning can be
        // enabled before a connection exists.
        if (isConnected) {
            Companion.run {
                Log.i(TAG, "scanners: enableScan(): $scannerType")
            }
        }
        scannerEnabled = true
    }

    override fun disableScan() {
        if (isConnected) {
            Companion.run {
                Log.i(TAG, "scanners: disableScan(): $scannerType")
            }
        }
        scannerEnabled = false
    }

    /**
     * A problem reported while connected is treated as a late configuration success; otherwise it
     * ends the configuration with -1000, no scanner selected.
     */
    override fun onScannerProblem(errorCode: Int) {
        if (isConnected) {
            sendOnConfigured()
        } else {
            Companion.run {
                Log.w(TAG, "scanners: no scanner selected")
            }

            sendOnConfigurationError(-1000, "no scanner selected by user")
        }
    }

    override fun release() {
        Companion.run {
            Log.i(TAG, "scanners: release(): $scannerType")
        }
        disconnect()
    }

    companion object {
        private const val TAG: String = "ScannerProGlove"

        // proglove connect package sdk
        private const val PACKAGE_PRO_GLOVE_CLIENT: String = "de.proglove.connect"
        private const val ACTIVITY_PRO_GLOVE_CLIENT: String = "de.proglove.coreui.activities.PairingActivity"
        private const val PROGLOVE_ACTION_BARCODE: String = "com.proglove.api.BARCODE"
        private const val PROGLOVE_ACTION_STATE: String = "com.proglove.api.SCANNER_STATE"
        private const val PROGLOVE_ACTION_DISCONNECT: String = "com.proglove.api.DISCONNECT"
        private const val PROGLOVE_SCANNER_BARCODE_DATA: String = "com.proglove.api.extra.BARCODE_DATA"
        private const val PROGLOVE_SCANNER_BARCODE_SYMBOLOGY: String = "com.proglove.api.extra.BARCODE_SYMBOLOGY"
        private const val PROGLOVE_SCANNER_STATE: String = "com.proglove.api.extra.SCANNER_STATE"

        private const val STATE_ERROR: String = "ERROR"
        private const val STATE_CONNECTED: String = "CONNECTED"
        private const val STATE_CONNECTING: String = "CONNECTING"
        private const val STATE_SEARCHING: String = "SEARCHING"
        private const val STATE_DISCONNECTED: String = "DISCONNECTED"
        private const val STATE_RECONNECTING: String = "RECONNECTING"
    }

    inner class ProGloveReceiver: BroadcastReceiver() {
        private fun checkState(state: String?) {
            Companion.run {
                Log.i(TAG, "scanners: : checkState(): $state")
            }
            // CONNECTING and RECONNECTING match no branch and get no action beyond the log.
            when (state) {
                STATE_CONNECTED -> {
                    isConnected = true
                    sendOnConfigured()
                }
                // Cancels any inactivityRunnable posted by an earlier DISCONNECTED during
                // configuration, once the app reports it is searching again.
                STATE_SEARCHING ->
                    handler.removeCallbacks(inactivityRunnable)
                STATE_DISCONNECTED -> {
                    isConnected = false
                    // Outside a configuration the loss is reported at once; during one, the base
                    // class's inactivityRunnable is posted after 777 ms instead.
                    if (configurationListener == null) {
                        listener.onScannerDisconnected(scannerType, "", "")
                    } else {
                        handler.postDelayed(inactivityRunnable, 777)
                    }
                }
                // Error states are only logged; neither listener is told.
                STATE_ERROR ->
                    Companion.run {
                        Log.e(TAG, "scanners:errors: checkState(): ERROR STATE")
                    }
            }
        }

        override fun onReceive(context: Context?, intent: Intent?) {
            // Broadcasts without extras are ignored, for both the barcode and the state action.
            intent?.extras?.let { extras ->
                when (intent.action) {
                    PROGLOVE_ACTION_BARCODE -> {
                        val data: String? = extras.getString(PROGLOVE_SCANNER_BARCODE_DATA)
                        val symbology: String? = extras.getString(PROGLOVE_SCANNER_BARCODE_SYMBOLOGY)

                        // Both the barcode text and its symbology must be present; a scan missing
                        // either is logged at verbose level and dropped.
                        if (data == null || symbology == null) {
                            Companion.run {
                                Log.v(TAG, "scanners: : ScanReceiver(): received NULL values: $data / $symbology")
                            }
                        } else {
                            if (scannerEnabled) {
                                // Length is the character count of the barcode string, and the
                                // ProGlove symbology name is converted with
                                // Symbologies.ProGlove.toZalbeVel.
                                listener.onScannerData(
                                    scannerType,
                                    data,
                                    data.length,
                                    Symbologies.ProGlove.toZalbeVel(symbology)
                                )
                            } else {
                                Companion.run {
                                    Log.i(TAG, "scanners:$scannerType: scanner disabled, ignoring scanned data: $data")
                                }
                            }
                        }
                    }
                    PROGLOVE_ACTION_STATE -> {
                        val state: String? = extras.getString(PROGLOVE_SCANNER_STATE)
                        // A missing state extra reaches checkState as null and matches no branch.
                        checkState(state)
                    }
                }
            }
        }
    }
}
