/*
 * Drives a Honeywell scanner through a library object and reports results to a ScannerListener and
 * a one-shot ConfigurationCallback. configure picks the first enabled profile that has identifiers
 * and passes it to the library, which answers through libConfigListener. For a Bluetooth profile
 * (first identifier "BLE_VERSION"), an unconnected configuration leads to connect(). connect()
 * registers PairingReceiver and opens the transparent and pairing activities. A
 * CMD_SCANNER_CONNECTED broadcast then marks the scanner connected and reruns configure, so the
 * next onConfigured completes. The pending callback fires at most once, from sendOnConfigured or
 * sendOnConfigurationError, and is then cleared.
 */
package fr.daltevio.libraries.scanner

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import scanner.ConfigurationCallback
import fr.daltevio.libraries.scanner.honeywell.HoneywellPairActivity
import fr.daltevio.libraries.scanner.json.HoneywellConfig
import fr.daltevio.libraries.scanner.json.HoneywellConfigProfile

class HoneywellScanner constructor(
    private val context: Context,
    private val honeywellConfig: HoneywellConfig,
    private val listener: ScannerListener
) : BaseScanner(context) {
    /**
     * Library object that does initialisation, activation and release; release() followed by
     * connect() is how the Bluetooth path restarts it.
     */
    private var lib: fr.daltevio.libraries.scanner.honeywell.jar.HoneywellScanner =
        fr.daltevio.libraries.scanner.honeywell.jar.HoneywellScanner(context)

    override val scannerType: String = "Honeywell"

    override val version: String = "1.0.0"

    /**
     * Set true by sendOnConfigured, the pairing broadcast and library connection events; cleared
     * by disconnect(), which release() calls.
     */
    override var isConnected: Boolean = false
        private set

    private var isBluetoothScanner: Boolean = false

    private var configurationListener: ConfigurationCallback? = null

    private var pairingReceiver: PairingReceiver? = null

    /**
     * Assigned only when configure() finds a matching profile.
     */
    private lateinit var profile: HoneywellConfigProfile

    private val libConfigListener: fr.daltevio.libraries.scanner.honeywell.jar.HoneywellScanner.ScannerListener =
        object: fr.daltevio.libraries.scanner.honeywell.jar.HoneywellScanner.ScannerListener {
            override fun onConfigurationError(errorCode: Int, errorMsg: String) {
                // For a Bluetooth profile this error code resets the library and takes the pairing
                // path in connect() instead of failing configuration.
                if (errorCode == -5307 && isBluetoothScanner) {
                    lib.release()
                    connect()
                    return
                }
                Log.e(TAG, "scanners:errors:honeywell: $errorCode: $errorMsg")
                sendOnConfigurationError(errorCode, errorMsg)
            }

            override fun onConfigured(hasChanged: Boolean) {
                // A Bluetooth scanner that is configured but not yet paired goes through
                // connect(); once pairing sets isConnected, the rerun of configure reaches
                // sendOnConfigured.
                if (isBluetoothScanner && !isConnected) {
                    lib.release()
                    connect()
                    return
                }
                sendOnConfigured(hasChanged)
            }

            override fun onError(errorCode: Int, errorMsg: String) {
                listener.onScannerError(scannerType, errorCode, errorMsg)
            }

            override fun onScannerConnection(name: String, isConnected: Boolean) {
                // Events that arrive before the library is configured are ignored, and a
                // disconnect is not reported while isTransparentActivityActive() is true.
                if (lib.isConfigured) {
                    this@HoneywellScanner.isConnected = isConnected
                    if (isConnected) {
                        listener.onScannerConnected(
                            scannerType,
                            "",
                            "BLE_VERSION"
                        )
                    } else if (!isTransparentActivityActive()) {
                        listener.onScannerDisconnected(
                            scannerType,
                            "",
                            "BLE_VERSION"
                        )
                    }
                }
            }

            override fun onScannerData(data: String, codeTypeName: Int, source: Int) {
                // codeTypeName is not forwarded, and the length passed is the string's character
                // count.
                listener.onScannerData(scannerType, data, data.length, source)
            }
        }

    override fun configure(activity: Activity?, configurationListener: ConfigurationCallback) {
        this.configurationListener = configurationListener
        this.activity = activity

        // return@apply leaves the whole apply block, so the first matching profile wins; a null
        // profiles list throws.
        honeywellConfig.profiles!!.apply {
            this.forEach { config ->
                if (config.on && (config.scannerIdentifiers?.size ?: 0) > 0) {
                    profile = config
                    return@apply
                }
            }
        }

        if (this::profile.isInitialized) {
            // A profile delay below 1 falls back to the base default: e.g. 0 reads back as 3500
            // ms, while 2000 stays 2000.
            defaultScannerDelay = profile.defaultDelay.toLong()
            isBluetoothScanner =
                profile.scannerIdentifiers!![0] == "BLE_VERSION"
            // Bluetooth scanners are not supported on these devices
            if (isBluetoothScanner && (Build.MANUFACTURER == "Foxconn"
                        || (Build.MANUFACTURER == "Honeywell" && Build.MODEL == "EDA60K"))
            ) {
                sendOnConfigurationError(
                    -5309,
                    "bt not supported"
                )
            } else {
                // The library reports back through libConfigListener, which drives the rest of the
                // configuration.
                lib.initScanner(profile, honeywellConfig, libConfigListener)
            }
        } else {
            sendOnConfigurationError(
                -5301,
                "no valid profile found"
            )
        }
    }

    override fun connect(): Boolean {
        // Reads profile, so configure() must have found a profile first or the lateinit access
        // throws.
        Log.i(TAG, "scanners: connect(): ${profile.scannerIdentifiers!![0]}")
        // Returns false only when the library is not configured and the profile is not Bluetooth.
        if (lib.isConfigured || isBluetoothScanner) {
            if (isConnected) {
                // With no pending configuration callback the listener hears of the connection;
                // otherwise the pending configuration is completed.
                if (configurationListener == null) {
                    listener.onScannerConnected(
                        scannerType,
                        null,
                        profile.scannerIdentifiers!![0]
                    )
                } else {
                    sendOnConfigured(false)
                }
            } else {
                if (isBluetoothScanner) {
                    // Registered once; sendOnConfigured or release() removes it.
                    if (pairingReceiver == null) {
                        pairingReceiver = PairingReceiver()
                        registerPairingReceiver(
                            pairingReceiver!!,
                            IntentFilter(INTENT_ACTION)
                        )
                    }
                    // While the helper activity is reported paused, no new helper or pairing
                    // activity is launched.
                    if (!isTransparentActivityActive()) {
                        startTransparentActivity()
                        // The pairing activity receives the configured MAC address; from a
                        // non-Activity context it needs FLAG_ACTIVITY_NEW_TASK.
                        Intent(activity ?: context, HoneywellPairActivity::class.java).apply {
                            putExtra("mac", honeywellConfig.macAddress)
                            if (activity != null) {
                                activity?.startActivity(this)
                            } else {
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                context.startActivity(this)
                            }
                        }
                    }
                }
            }
            return true
        }
        return false
    }

    // True when the profile that configure() picks starts with the Bluetooth scanner
    override fun isBluetoothMandatory(): Boolean {
        return honeywellConfig.profiles!!.find {
            it.on && (it.scannerIdentifiers?.size ?: 0) > 0
        }?.scannerIdentifiers?.get(0) == "BLE_VERSION"
    }

    /**
     * Timeout reports reach configuration only while unconnected: -1000 from the inactivity timer
     * gives "no scanner selected by user", and -5006 gives "unknown".
     */
    override fun onScannerProblem(errorCode: Int) {
        if (!isConnected) {
            sendOnConfigurationError(
                errorCode,
                if (errorCode == -1000) "no scanner selected by user" else "unknown"
            )
        }
    }

    override fun disableScan() {
        Log.i(TAG, "scanners: disableScan()")
        lib.deactivateScanner()
    }

    override fun enableScan() {
        Log.i(TAG, "scanners: enableScan()")
        lib.activateScanner()
    }

    /**
     * Only clears the flag; the library and receivers are left as they are.
     */
    override fun disconnect() {
        isConnected = false
        Log.i(TAG, "scanners: disconnect(): $scannerType")
    }

    /**
     * Also unregisters the pairing receiver; the helper activity's receiver is handled by
     * stopTransparentActivity.
     */
    override fun release() {
        Log.i(TAG, "scanners: release()")
        disconnect()
        lib.release()
        if (pairingReceiver != null) {
            context.unregisterReceiver(pairingReceiver)
            pairingReceiver = null
        }
    }
    private fun registerPairingReceiver(receiver: BroadcastReceiver, filter: IntentFilter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
    }

    private fun sendOnConfigurationError(errorCode: Int, errorMsg: String) {
        // The callback fires only when unconnected, checked before release() clears isConnected;
        // the teardown below runs either way.
        if (!isConnected) {
            Log.w(TAG, "scanners: sendOnConfigurationError(): $errorCode -> $errorMsg")
            configurationListener?.onError(errorCode, errorMsg)
            configurationListener = null
        }
        stopTransparentActivity(context)
        release()
        // A second EXIT broadcast goes out 777 ms later; the receiver is already null by then, so
        // only the broadcast is repeated.
        handler.postDelayed({
            stopTransparentActivity(context)
        }, 777L)
    }

    private fun sendOnConfigured(hasChanged: Boolean) {
        // Stops the helper activity and drops the pairing receiver before marking the scanner
        // connected and firing the callback once.
        Log.i(TAG, "scanners: sendOnConfigured()")
        stopTransparentActivity(context)
        pairingReceiver?.also {
            context.unregisterReceiver(pairingReceiver)
            pairingReceiver = null
        }
        isConnected = true
        configurationListener?.onConfigured(hasChanged)
        configurationListener = null
    }

    companion object {
        /**
         * Command codes carried in EXTRA_COMMAND of INTENT_ACTION broadcasts; PairingReceiver acts
         * on 1 and 3.
         */
        const val CMD_EXIT = 9
        const val CMD_NO_SCANNER_SELECTED = 1
        const val CMD_SCANNER_CONNECTED = 3
        const val EXTRA_COMMAND = "com.rounding.mobile.honeywell.extra.COMMAND"
        const val EXTRA_DATA = "com.rounding.mobile.honeywell.extra.DATA"
        const val EXTRA_MAC_ADDRESS = "com.rounding.mobile.honeywell.extra.MAC_ADDRESS"
        const val EXTRA_NAME = "com.rounding.mobile.honeywell.extra.NAME"
        const val INTENT_ACTION = "com.rounding.mobile.honeywell.ACTION"

        private const val TAG = "ScannerHoneywell"

        /**
         * Lets callers stop the helper activity with the scanner's own context, the one its
         * receiver was registered on.
         */
        fun stopTransparentActivity(scanner: HoneywellScanner) = scanner.stopTransparentActivity(scanner.context)
    }

    /**
     * Intents without the action or EXTRA_COMMAND, and any command other than the two handled, are
     * ignored.
     */
    inner class PairingReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == INTENT_ACTION
                && intent.hasExtra(EXTRA_COMMAND)) {
                when (intent.getIntExtra(EXTRA_COMMAND, -1)) {
                    CMD_NO_SCANNER_SELECTED -> {
                        sendOnConfigurationError(-1000, "no scanner connected")
                    }
                    CMD_SCANNER_CONNECTED -> {
                        // isConnected must be true before configure reruns, or onConfigured would
                        // send a Bluetooth scanner back into connect().
                        isConnected = true
                        configurationListener?.also {
                            configure(activity, it)
                        }
                    }
                }
            }
        }
    }
}
