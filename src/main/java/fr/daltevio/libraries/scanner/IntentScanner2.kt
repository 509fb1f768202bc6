/*
 * Delivers barcodes from any scanner app that broadcasts them as Intents, driven by a list of
 * configured entries. Each entry gives an action, an optional category, a barcode extra key and a
 * code-type extra key. configure builds one IntentFilter from the entries that are on and
 * registers an inner receiver for it; connect then only marks the scanner connected and notifies
 * the listener. The receiver matches each broadcast to the first entry with the same action, reads
 * its barcode and code type, and forwards them only while enableScan has set scannerEnabled.
 */
package fr.daltevio.libraries.scanner

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import scanner.ConfigurationCallback
import fr.daltevio.libraries.scanner.json.IntentConfig

class IntentScanner2 internal constructor(private val context: Context, private val intentConfig: IntentConfig, private val listener: ScannerListener):BaseScanner(context) {
    override val scannerType = "Intent"
    override val version: String = "1.0.0"


    //--------------------------------------------------------------------------------------------------------------------------------------------------
    // CLASS MEMBERS
    //--------------------------------------------------------------------------------------------------------------------------------------------------
    // SCANNER
    private var scanReceiver: IntentScanReceiver? = null
    override var isConnected: Boolean = false
    private var configurationListener: ConfigurationCallback? = null
    private var scannerEnabled = false

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    // SCANNER
    //--------------------------------------------------------------------------------------------------------------------------------------------------
    override fun configure(activity: Activity?, configurationListener: ConfigurationCallback) {
        isConnected = false
        this.configurationListener = configurationListener
        if (scanReceiver != null) {
            context.unregisterReceiver(scanReceiver)
            scanReceiver = null
        }
        // A null or empty list, or one where no entry is on, falls through to the -6000 error with
        // an empty message.
        intentConfig.intentScanners?.let { intentScanners ->
            if (intentScanners.isNotEmpty()) {
                scanReceiver = IntentScanReceiver()
                val intentFilter: IntentFilter = IntentFilter().apply {
                    // All entries share one filter, so a category added by one entry is accepted
                    // together with every listed action.
                    intentScanners.forEach { item ->
                        if (item.on) {
                            addAction(item.action)
                            if (item.hasCategory) {
                                addCategory(item.category)
                            }
                        }
                    }
                }
                // With no action the filter would match nothing, so the receiver is discarded
                // without being registered and the error path below runs.
                if (intentFilter.countActions() != 0) {
                    context.registerReceiver(scanReceiver, intentFilter)
                    connect()
                    return
                } else {
                    scanReceiver = null
                }
            }
        }
        listener.onScannerError(scannerType, -6000, "")
    }

    override fun isBluetoothMandatory(): Boolean = false

    override fun connect(): Boolean {
        Companion.run {
            Log.i(TAG, "scanners: connect()")
        }
        // No handshake with any scanner app happens; registering the filter is the whole
        // connection.
        isConnected = true
        listener.onScannerConnected(scannerType, null, null)
        return true
    }

    override fun disconnect() {
        isConnected = false
        Companion.run {
            Log.i(TAG, "scanners: disconnect(): $scannerType")
        }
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
        private const val TAG: String = "ScannerIntent"
    }

    inner class IntentScanReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Broadcasts without extras are ignored entirely, since neither the barcode nor the
            // code type can be read.
            intent?.extras?.let { extras ->
                intentConfig.intentScanners!!.forEach { item ->
                    if (intent.action == item.action) {
                        val barcode = extras.getString(item.extra)
                        val codeType =
                            extras.keySet().find { key -> key == item.codeType }?.let {
                                var value: String? = null
                                try {
                                    value = extras.get(it)?.toString()
                                } catch (e1: Exception) {
                                    try {
                                        value = extras.getInt(it).toString()
                                    } catch (e: Exception) {
                                    }
                                }
                                if (value != "null") value else ""
                            } ?: ""
                        // A missing code type is tolerated, but a missing barcode stops processing
                        // because there is nothing to report.
                        if (barcode == null) {
                            Companion.run {
                                Log.w(
                                    TAG,
                                    "scanners:$scannerType: received NULL data from scanner"
                                )
                            }
                            return@onReceive
                        }
                        // The enabled check comes after parsing, so disabled scans are still read
                        // and then logged, barcode text included.
                        if (scannerEnabled) {
                            // Length is the character count of the barcode string itself, not a
                            // value taken from the broadcast.
                            this@IntentScanner2.listener.onScannerData(
                                scannerType,
                                barcode,
                                barcode.length,
                                Symbologies.ZalbeVel.anyToZalbeVel(codeType)
                            )
                        } else {
                            Companion.run {
                                Log.i(
                                    TAG,
                                    "scanners:$scannerType: scanner disabled, ignoring scanned data: $barcode"
                                )
                            }
                        }
                        return@onReceive
                    }
                }
            }
        }
    }
}
