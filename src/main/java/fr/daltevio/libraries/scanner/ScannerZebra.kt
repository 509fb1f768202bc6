/*
 * Drives a DataWedge-controlled scanner through configuration and connection, then relays scan
 * broadcasts to a ScannerListener. configure picks the first enabled profile and has ZebraLib
 * initialise and apply it. DataWedge replies come back through the anonymous ZebraLibListener and
 * go to checkConfigurationResponse while a ConfigurationCallback is pending. That method moves the
 * sequence forward, for example from the version reply to profile configuration and from getConfig
 * to connect, and ends it with sendOnConfigured or sendOnConfigurationError. Both of these clear
 * the callback, so later replies reach the ScannerListener instead. The connected flag,
 * connectedCounter and currentStatus are shared between the listener callbacks, notification
 * handling and the delayed runnable on handler.
 */
package fr.daltevio.libraries.scanner

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import fr.daltevio.libraries.scanner.zebra.datawedge.ZebraLib
import fr.daltevio.libraries.scanner.json.ZebraConfig
import fr.daltevio.libraries.scanner.json.ZebraConfigProfile
import scanner.ConfigurationCallback

class ScannerZebra(
    private val context: Context,
    private val zebraConfig: ZebraConfig,
    private val listener: ScannerListener,
) : BaseScanner(context) {
    /**
     * Built in init around the listener below; every DataWedge command and reply passes through
     * it.
     */
    private val lib: ZebraLib
    override val scannerType = "Zebra"
    /**
     * Counts scanners that reached an acquired notification when multi-scanner support is on;
     * reset by sendOnConfigured and release.
     */
    private var connectedCounter = 0
    private var connected: Boolean = false
    private var isProfileEnabled: Boolean = false
    /**
     * Set by configure; the callbacks dereference it with !!, so a DataWedge reply that arrives
     * before a profile is chosen throws.
     */
    private var profile: ZebraConfigProfile? = null
    /**
     * Last IDLE or DISABLED status per notification command, used to detect an IDLE to DISABLED
     * transition; cleared on each configure.
     */
    private val currentStatus: MutableMap<String, String> = LinkedHashMap()
    /**
     * Non-null only while a configuration is running; it decides whether replies and connect
     * events count as configuration steps or as plain connection events.
     */
    private var configurationListener: ConfigurationCallback? = null
    private var scanReceiver: ScanReceiver? = null

    init {
        lib = ZebraLib(
            context,
            zebraConfig, object : ZebraLib.ZebraLibListener {
                override fun onDataWedgeResponse(
                    status: String,
                    resultCode: String,
                    identifier: String,
                    profileName: String,
                    command: String
                ) {
                    // Replies naming another profile are dropped; replies with an empty profile
                    // name are always processed.
                    if (profileName.isNotEmpty() && profileName != profile!!.profileName) {
                        Log.w(
                            TAG,
                            "scanners: ignoring profile: $profileName (should be ${profile!!.profileName})"
                        )
                        return
                    }
                    Log.i(
                        TAG,
                        "scanners: onDataWedgeResponse(): $status, $resultCode, $identifier, $profileName, $command"
                    )
                    // Replies whose identifier contains "DataWedge" go to the configuration
                    // handler even after configuration has finished.
                    if (configurationListener != null || identifier.contains("DataWedge")) {
                        checkConfigurationResponse(
                            status,
                            resultCode,
                            identifier,
                            profileName,
                            command
                        )
                    } else if (identifier == "setConfig") {
                        // Outside configuration, a setConfig reply is taken as a successful
                        // reconnection and reported with the first scanner identifier.
                        connected = true
                        listener.onScannerConnected(
                            scannerType,
                            null,
                            profile!!.scannerIdentifiers?.get(0)
                        )
                    }
                }

                override fun onConnected() {
                    // With a null identifier list the limit is 0, so connected is set at once;
                    // with two identifiers and a counter of 1 it stays false.
                    if (connectedCounter >= (profile!!.scannerIdentifiers?.size ?: 0)) {
                        connected = true
                    }
                    if (configurationListener == null) {
                        Log.i(TAG, "scanners: onConnected()")
                        listener.onScannerConnected(
                            scannerType,
                            null,
                            profile!!.scannerIdentifiers?.get(0)
                        )
                    }
                }

                override fun onDisconnected() {
                    // Cleared before notifying, so isConnected is already false inside the
                    // listener callback.
                    connected = false
                    if (configurationListener == null) {
                        Log.i(TAG, "scanners: onDisconnected()")
                        listener.onScannerDisconnected(
                            scannerType,
                            null,
                            profile!!.scannerIdentifiers?.get(0)
                        )
                    }
                }

                override fun onError(errorCode: Int, errorMsg: String) {
                    Log.i(TAG, "scanners: onError(): $errorCode: $errorMsg")
                    // Errors reach the ScannerListener even during configuration; they do not end
                    // the pending ConfigurationCallback.
                    listener.onScannerError(scannerType, errorCode, errorMsg)
                }
            })
    }

    /**
     * Advances or ends configuration based on the reply identifier; code and err stay 0 and empty
     * unless a branch fails, and a non-zero code reports the error at the end.
     */
    fun checkConfigurationResponse(
        status: String,
        resultCode: String,
        identifier: String,
        profileName: String,
        command: String
    ) {
        Log.i(
            TAG,
            "scanners: checkConfigurationResponse(): $identifier -> $status -> $resultCode"
        )
        var err = ""
        var code = 0
        when (identifier) {
            "getDataWedgeVersion" -> lib.configureProfile(lib.profileAlreadyInDataWedge)
            "getConfig" -> connect()
            "setProfileStateEnable" -> {
                if (status == "SUCCESS") {
                    return
                }
                // Only a profile created by this run is deleted; a profile that already existed in
                // DataWedge is left in place.
                if (!lib.profileAlreadyInDataWedge) {
                    lib.deleteProfile(profile!!.profileName!!)
                }
                disconnect()
                code = -5003
                err = "profile error: " + profile!!.profileName + " -> unable to change enable/disable state"
            }

            "getProfileList" -> {
                code = -5005
                err = profileName + "," + resultCode
            }

            "setConfigLast" -> {
                if (status != "SUCCESS") {
                    stopTransparentActivity(context)
                    // A missing profile is retried by creating it from scratch rather than being
                    // reported as an error.
                    if (resultCode == "PROFILE_NOT_FOUND") {
                        lib.configureProfile(false)
                    } else {
                        Log.e(TAG, "scanners:errors: $identifier: $status -> ERROR")
                        code = -5001
                        if (!lib.profileAlreadyInDataWedge) {
                            lib.deleteProfile(profile!!.profileName!!)
                        }
                        err = "profile error: " + profile!!.profileName + " -> " + resultCode
                    }
                } else {
                    // With one scanner, arm the fail-safe so configuration still completes if no
                    // status notification cancels it within defaultScannerDelay.
                    if (profile!!.scannerIdentifiers?.size == 1) {
                        handler.postDelayed(scannerConfiguredButNotConnectingRunnable, defaultScannerDelay)
                    }
                }
            }

            "setConfigAppList" -> {
                // Returns without the error check; the transparent activity stays open until
                // configuration ends.
                startTransparentActivity()
                return
            }

            "notification" -> {
                // Ends true only for DISABLED following a stored IDLE on the same command.
                // Example: IDLE is stored and yields false, then a later DISABLED yields true.
                var changeToIdle =
                    "DISABLED" == status || "IDLE" == status
                if (changeToIdle) {
                    changeToIdle = "IDLE" == currentStatus[command] && "DISABLED" == status
                    currentStatus[command] = status
                } else {
                    // Any other status, such as WAITING or SCANNING, shows the scanner is alive,
                    // so the single-scanner fail-safe is cancelled.
                    handler.removeCallbacks(scannerConfiguredButNotConnectingRunnable)
                }
                if (changeToIdle || "WAITING" == status) {
                    Log.i(TAG, "scanners: checking: scanner acquired: $command")
                    if (lib.dwVersion.isMultiScannerSupport) {
                        // Each acquired scanner increments the counter. With 3 identifiers the
                        // first two arm the multi-scanner fail-safe and return, and the third
                        // completes. A null list never completes here.
                        if (profile!!.scannerIdentifiers == null || ++connectedCounter != profile!!.scannerIdentifiers!!.size) {
                            addFailSafeForMultiScanners()
                            return
                        }
                    }
                    sendOnConfigured()
                }
            }

            else -> {}
        }
        if (code != 0) {
            sendOnConfigurationError(code, err)
        }
    }

    override val version: String = "1.0.0"

    override fun configure(activity: Activity?, configurationListener: ConfigurationCallback) {
        this.configurationListener = configurationListener
        this.activity = activity
        currentStatus.clear()
        var index = 0
        // The first enabled profile wins; index advances only over disabled ones, so it equals the
        // chosen profile's array position. Example: [disabled, enabled with blank name] gives
        // "Array Index: 1".
        for (profile in zebraConfig.profiles!!) {
            if (!profile.on) {
                index++
                continue
            }
            if (profile.profileName == null || profile.profileName!!.isBlank()) {
                sendOnConfigurationError(
                    -5000,
                    "Array Index: $index"
                )
                return
            }
            Log.i(TAG, "scanners:zebra: prepare(): using profile: " + profile.profileName)
            this.profile = profile
            break
        }
        if (this.profile != null) {
            // Becomes the millisecond delay handler uses for the single-scanner fail-safe.
            defaultScannerDelay = this.profile!!.defaultDelay.toLong()
            lib.initLibrary {
                // A true result leaves the sequence to DataWedge replies; false means the device
                // lacks the requested scanners.
                if (lib.setProfile(this.profile!!)) {
                    return@initLibrary
                }
                sendOnConfigurationError(
                    -5005,
                    "selected scanner(s) not supported by device"
                )
            }
        } else {
            sendOnConfigurationError(-5004, "no profiles or all disabled")
        }
    }

    /**
     * Closes the transparent activity, resets the counter and marks connected. It notifies once
     * and drops the callback, so later replies follow the non-configuration paths.
     */
    private fun sendOnConfigured() {
        Log.i(TAG, "scanners: sendOnConfigured():")
        stopTransparentActivity(context)
        connectedCounter = 0
        connected = true
        configurationListener?.onConfigured(false)
        configurationListener = null
    }

    private fun sendOnConfigurationError(errorCode: Int, message: String) {
        // The error reaches the callback only while not yet connected, but teardown through
        // release always runs.
        if (!connected) {
            Log.w(TAG, "scanners: sendOnConfigurationError(): $errorCode -> $message")
            configurationListener?.onError(errorCode, message)
            configurationListener = null
        }
        stopTransparentActivity(context)
        release()
        // stop the transparent activity once more after a short delay
        handler.postDelayed({ stopTransparentActivity(context) }, 777)
    }

    /**
     * Fail-safe: when the transparent activity is no longer showing, the configuration is treated
     * as done despite the missing notification.
     */
    private val scannerConfiguredButNotConnectingRunnable = Runnable {
        if (!isTransparentActivityActive()) {
            Log.w(
                TAG,
                "scanners:warnings: Scanner configured correctly, but not connected. Packages/Activities configured correctly?"
            )
            sendOnConfigured()
        }
    }

    override fun connect(): Boolean {
        Log.i(
            TAG, "scanners: connect(): ${profile!!.profileName!!}")
        // When already connected, either reports the connection or, during configuration,
        // completes it directly.
        if (connected) {
            if (configurationListener == null) {
                listener.onScannerConnected(
                    scannerType,
                    null,
                    profile!!.scannerIdentifiers?.get(0)
                )
            } else {
                sendOnConfigured()
            }
        } else {
            if (!isTransparentActivityActive()) {
                startTransparentActivity()
            }
            // Starts the chain: the version reply triggers configureProfile, whose later replies
            // drive the rest of checkConfigurationResponse.
            lib.getDataWedgeVersion()
        }
        // Registers the broadcast receiver at most once, and only when a non-blank intent action
        // is configured; disconnect clears it so a later connect can register again.
        if (scanReceiver == null && zebraConfig.intentReceiver != null &&
            !zebraConfig.intentReceiver!!.action.isNullOrBlank()) {
            val filter = IntentFilter(zebraConfig.intentReceiver!!.action!!)
            filter.addCategory(zebraConfig.intentReceiver?.category)
            val action = filter.getAction(0)
            scanReceiver = ScanReceiver(action, listener, scannerType)
            context.registerReceiver(scanReceiver, filter)
        }
        // Reports true on every path; the outcome arrives asynchronously through the listeners.
        return true
    }

    /**
     * Broadcasts an ACTION to re-enable the scan plugin on a barcode-input capable device.
     */
    override fun enableScan() {
        Log.i(TAG, "scanners: enableScan(): $isProfileEnabled")
        val i = Intent("com.symbol.datawedge.api.ACTION")
        i.putExtra("com.symbol.datawedge.api.SCANNER_INPUT_PLUGIN", "ENABLE_PLUGIN")
        context.sendBroadcast(i)
    }

    /**
     * Broadcast an ACTION to disable the scan plugin on a barcode-input capable device.
     */
    override fun disableScan() {
        Log.i(TAG, "scanners: disableScan()")
        val i = Intent("com.symbol.datawedge.api.ACTION")
        i.putExtra("com.symbol.datawedge.api.SCANNER_INPUT_PLUGIN", "DISABLE_PLUGIN")
        context.sendBroadcast(i)
    }

    override fun disconnect() {
        connected = false
        Log.i(TAG, "scanners: disconnect(): $scannerType")
        lib.registerForScannerNotifications(false)
        if (scanReceiver != null) {
            try {
                // An IllegalArgumentException here means the receiver was already unregistered, so
                // it is ignored and the field is still cleared.
                context.unregisterReceiver(scanReceiver)
            } catch (e: IllegalArgumentException) {
                // receiver was not registered
            }
            scanReceiver = null
        }
    }

    override fun release() {
        Log.i(TAG, "scanners: release()")
        connectedCounter = 0
        disconnect()
        // lib is released after disconnect has stopped notifications and unregistered the
        // receiver.
        lib.release()
    }

    /**
     * Uses the first enabled profile, as configure does, but returns false when that profile's
     * name is blank. Any identifier outside the five built-in or pluggable names makes Bluetooth
     * required.
     */
    override fun isBluetoothMandatory(): Boolean {
        var blt = false
        val profile = zebraConfig.profiles!!.firstOrNull { it.on }
            ?.takeIf { !it.profileName.isNullOrBlank() }
        if (profile?.scannerIdentifiers != null) {
            for (scanner in profile.scannerIdentifiers!!) {
                // bluetooth is required as soon as one scanner is not built in
                if ("INTERNAL_IMAGER" != scanner
                    && "INTERNAL_LASER" != scanner
                    && "INTERNAL_CAMERA" != scanner
                    && "PLUGGABLE_SSI" != scanner
                    && "PLUGGABLE_SSI_RS5000" != scanner
                ) {
                    blt = true
                }
            }
        }
        return blt
    }

    override val isConnected
        get() = connected

    internal class ScanReceiver(
        private val action: String,
        private val listener: ScannerListener,
        private val scannerType: String
    ) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Broadcasts without extras are ignored before the action is compared.
            if (intent?.extras == null) {
                return
            }
            if (intent.action == action) {
                ZebraLib.logExtras(intent.extras!!, "")
                val data = intent.extras!!.getString("com.symbol.datawedge.data_string")
                val type = intent.extras!!.getString("com.symbol.datawedge.label_type")
                // A scan without a data string is logged and dropped; a null label type is passed
                // on to the symbology mapping.
                if (data == null) {
                    Log.w(TAG, "scanners:zebra: received NULL data from scanner")
                    return
                }
                listener.onScannerData(
                    scannerType,
                    data,
                    data.length,
                    Symbologies.Zebra.toZalbeVel(type)
                )
            }
        }
    }

    /**
     * Problems are reported only before the scanner is connected; the error goes through
     * sendOnConfigurationError, which also releases the scanner.
     */
    override fun onScannerProblem(errorCode: Int) {
        if (!connected) {
            sendOnConfigurationError(
                errorCode,
                when (errorCode) {
                    -5006 -> "multi scanner timeout"
                    -1000 -> "no scanner selected by user"
                    else -> "unknown"
                }
            )
        }
    }

    companion object {
        private const val TAG = "ScannerZebra"

        /**
         * Static entry points that let outside code run the delayed transparent-activity stop or
         * the configured-but-not-connected check for a given scanner.
         */
        @JvmStatic
        fun runDelayedStop(scanner: ScannerZebra) = scanner.stopTransparentActivity(scanner.context)

        @JvmStatic
        fun runConfiguredCheck(scanner: ScannerZebra) = scanner.scannerConfiguredButNotConnectingRunnable.run()
    }
}
