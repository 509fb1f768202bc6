/*
 * Turns the broadcast Intents of a Drametix scan service into barcode events for a
 * ScannerListener. configure registers an inner receiver for three actions, and connect then
 * broadcasts an init request and a scan-to-key setting. The barcode text and its code type arrive
 * in separate broadcasts. The receiver stages them in one shared DrametixScannerData object, which
 * emits a barcode only when both halves land within DEFAULT_TIME_LIMIT milliseconds of each other.
 * Nothing is delivered until enableScan sets scannerEnabled, and disconnect or release unregisters
 * the receiver.
 */
package fr.daltevio.libraries.scanner

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import scanner.ConfigurationCallback
import fr.daltevio.libraries.scanner.json.IntentDrametixConfig

class DrametixIntentScanner internal constructor(private val context: Context, private val intentConfig: IntentDrametixConfig, private val listener: ScannerListener):BaseScanner(context) {
    override val scannerType = "IntentDrametix"
    override val version: String = "1.0.0"


    //--------------------------------------------------------------------------------------------------------------------------------------------------
    // CLASS MEMBERS
    //--------------------------------------------------------------------------------------------------------------------------------------------------
    // SCANNER
    private var scanReceiver: DrametixScanReceiver? = null
    override var isConnected: Boolean = false
    private var configurationListener: ConfigurationCallback? = null
    /**
     * Starts false, so the receiver drops every broadcast until enableScan is called; configure
     * and connect never change it.
     */
    private var scannerEnabled = false

    /**
     * Holds the partly assembled scan between broadcasts; it is created once per scanner, and
     * configure does not reset it.
     */
    private val drametixScannerData = DrametixScannerData(listener)

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    // SCANNER
    //--------------------------------------------------------------------------------------------------------------------------------------------------
    override fun configure(activity: Activity?, configurationListener: ConfigurationCallback) {
        isConnected = false
        this.configurationListener = configurationListener
        // Drops any receiver left by an earlier configure, so a repeated call does not register a
        // second receiver for the same actions.
        if (scanReceiver != null) {
            context.unregisterReceiver(scanReceiver)
            scanReceiver = null
        }
        // A disabled config is reported as error -6000 with an empty message; no receiver is
        // registered and connect is not called, so isConnected stays false.
        if (intentConfig.on == false) {
            return listener.onScannerError(scannerType, -6000, "")
        }
        scanReceiver = DrametixScanReceiver()
        val intentFilter: IntentFilter = IntentFilter().apply {
            addAction(ACTION_SCANNER)
            addAction(ACTION_CODE_TYPE)
            addAction(ACTION_DATA_LENGTH)
            // One filter holds all three actions, so a single receiver handles data, code type and
            // length broadcasts alike.
            addCategory(Intent.CATEGORY_DEFAULT)
        }
        context.registerReceiver(scanReceiver, intentFilter)
        connect()
    }

    override fun isBluetoothMandatory(): Boolean = false

    override fun connect(): Boolean {
        Companion.run {
            Log.i(TAG, "scanners: connect()")
        }

        // Both requests are one-way broadcasts; connect waits for no reply and reports success at
        // once.
        Intent(ACTION_INIT).run {
            setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra(EXTRA_ENABLE, true)
            context.sendBroadcast(this)
        }

        Intent(ACTION_SCAN2KEY).run {
            setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra(EXTRA_SCAN2KEY, false)
            context.sendBroadcast(this)
        }

        // Connected state is set without any confirmation from the service, so connect always
        // returns true.
        isConnected = true
        listener.onScannerConnected(scannerType, null, null)
        return true
    }

    override fun disconnect() {
        isConnected = false
        Companion.run {
            Log.i(TAG, "scanners: disconnect(): $scannerType")
        }
        // Unregisters only when a receiver exists, so a second disconnect, or a release after
        // disconnect, does nothing beyond logging.
        scanReceiver?.run {
            context.unregisterReceiver(this)
            scanReceiver = null
        }
    }

    override fun enableScan() {
        Companion.run {
            Log.i(TAG, "scanners: enableScan(): $scannerType")
        }
        scannerEnabled = true
    }

    override fun disableScan() {
        Companion.run {
            Log.i(TAG, "scanners: disableScan(): $scannerType")
        }
        scannerEnabled = false
    }

    override fun onScannerProblem(errorCode: Int) { }

    override fun release() {
        Companion.run {
            Log.i(TAG, "scanners: release(): $scannerType")
        }
        disconnect()
    }

    companion object {
        private const val TAG: String = "ScannerIntentDrametix"
        private const val ACTION_SCANNER: String = "drametix.scanservice.data"
        private const val ACTION_CODE_TYPE: String = "drametix.scanservice.datatype"
        private const val ACTION_DATA_LENGTH: String = "drametix.scanservice.datalength"
        private const val ACTION_INIT: String = "drametix.scanservice.init"
        private const val ACTION_SCAN2KEY: String = "drametix.scanservice.scan2key_setting"
        private const val EXTRA_DATA: String = "text"
        private const val EXTRA_ENABLE: String = "enable"
        private const val EXTRA_SCAN2KEY: String = "scan2key"
    }

    inner class DrametixScanReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Broadcasts that arrive while scanning is disabled are dropped before they touch the
            // staged data, so no half of a scan is kept.
            if (!scannerEnabled) return
            when (intent?.action) {
                ACTION_SCANNER -> {
                    intent?.extras?.let { extras ->
                        drametixScannerData.data = extras.getString(EXTRA_DATA)
                    }
                    drametixScannerData.run {
                        // A nonzero timestamp means the code type has already arrived, and the
                        // barcode is sent if it came within the time limit. Example: type at 1000
                        // ms and data at 1050 ms gives 50 ≤ 99, so it is sent. Data at 1150 ms
                        // gives 150 > 99, so the stale symbology is cleared and the data waits for
                        // a fresh type.
                        if (timestamp != 0L) {
                            if (sendBarCode()) {
                                return
                            } else {
                                symbology = 0
                            }
                        }

                        // Starts the window for the other half; for the first half of a scan, this
                        // is the only step taken.
                        timestamp = System.currentTimeMillis()
                    }
                }
                ACTION_CODE_TYPE -> {
                    intent?.extras?.let { extras ->
                        drametixScannerData.run {
                            symbology = extras.getInt(EXTRA_DATA)

                            // The converted code replaces the raw integer stored just above; a
                            // result of 0 counts as no type, so sendBarCode will not fire for it.
                            symbology = Symbologies.ZalbeVel.anyToZalbeVel(extras.getInt(EXTRA_DATA).toString())
                            if (timestamp != 0L) {
                                if (sendBarCode()) {
                                    return
                                } else {
                                    // Data that came too long before this type is dropped, and
                                    // this type then waits for new data.
                                    data = null
                                }
                            }

                            timestamp = System.currentTimeMillis()
                        }
                    }
                }
                // Length only updates the staged value and never triggers a send; the barcode is
                // reported with whatever length is staged at that moment, or 0 if none arrived
                // since the last reset.
                ACTION_DATA_LENGTH -> {
                    intent?.extras?.let { extras ->
                        drametixScannerData.length = extras.getInt(EXTRA_DATA)
                    }
                }
            }
        }
    }

    /**
     * Staging area for one scan assembled from separate broadcasts; a timestamp of 0 means nothing
     * is waiting.
     */
    class DrametixScannerData(private val listener: ScannerListener) {
        companion object {
            const val DEFAULT_TIME_LIMIT: Int = 99
        }

        var data: String? = null
        var length: Int = 0
        var symbology: Int = 0
        var timestamp: Long = 0

        private fun resetValues() {
            with(this) {
                timestamp = 0
                data = null
                length = 0
                symbology = 0
            }
        }

        /**
         * Emits only when a nonzero symbology, non-null data and at most DEFAULT_TIME_LIMIT ms
         * since timestamp are all present. On success every field is reset so the next scan starts
         * clean, and true tells the receiver to stop.
         */
        fun sendBarCode(): Boolean {
            with(this) {
                if (symbology != 0 && System.currentTimeMillis() - timestamp <= DEFAULT_TIME_LIMIT) {
                    data?.let {
                        listener.onScannerData(
                            "IntentDrametix",
                            it,
                            length,
                            symbology
                        )
                        resetValues()
                        return true
                    }
                }
            }
            return false
        }
    }
}
