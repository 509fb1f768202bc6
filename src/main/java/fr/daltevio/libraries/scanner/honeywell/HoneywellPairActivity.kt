/*
 * Shows a Bluetooth pairing barcode for a scanner, watches the system broadcasts for a matching
 * scanner, and reports the outcome to other components by broadcast when the screen stops.
 * onCreate turns Bluetooth on, reads the "mac" extra, registers ScannerConnectionReceiver and,
 * after INTENT_TIMEOUT, shows the unlink drawable while the pairing bitmap is built on the main
 * thread. Tapping the barcode in "unpair" mode switches to that bitmap, and tapping it in normal
 * mode asks whether to exit. The receiver fills connectedDevice or sets externalExitRequested, and
 * onStop turns those two fields into either a COMMAND 3 result or a COMMAND 1 cancellation.
 */
package fr.daltevio.libraries.scanner.honeywell

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import fr.daltevio.libraries.scanner.DimenResources
import fr.daltevio.libraries.scanner.DrawableIds
import fr.daltevio.libraries.scanner.IdResources
import fr.daltevio.libraries.scanner.LayoutResources
import fr.daltevio.libraries.scanner.StringIds
import fr.daltevio.libraries.scanner.spp.BarcodeCreator

class HoneywellPairActivity : Activity() {

    /**
     * Main-looper handler that runs the delayed first barcode display scheduled in onCreate.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Set by the receiver once a bonded or ACL-connected device name matches; a non-null value
     * makes onStop report a chosen scanner.
     */
    private var connectedDevice: BluetoothDevice? = null
    private var scannerConnectionReceiver: ScannerConnectionReceiver? = null
    /**
     * Set only by the external COMMAND 9 broadcast, so that onStop reports a result rather than a
     * cancellation even when no device was found.
     */
    private var externalExitRequested: Boolean = false
    /**
     * Default used for the pairing barcode unless the launching intent carries a "mac" extra.
     */
    private var bluetoothMAC: String = "02:00:00:00:00:00"
    /**
     * Stays null until createBarcodeBitmap has run; while it is null, taps in "unpair" mode do
     * nothing.
     */
    private var barcodeBitmap: Bitmap? = null

    @SuppressLint("MissingPermission")
    private fun removeBTDevices() {
        for (bluetoothDevice in BluetoothAdapter.getDefaultAdapter().bondedDevices) {
            if (bluetoothDevice.name != null) {
                for (string in VALID_SCANNER_NAMES) {
                    if (bluetoothDevice.name.contains(string)) {
                        break
                    }
                }
            }
        }
    }

    /**
     * mode "unpair" shows the fixed unlink drawable and queues creation of the pairing bitmap; any
     * other mode shows the encoded text and the bitmap built earlier. The holder's click listener
     * keeps the mode, so the next tap is routed through onBarcodeClick with that mode.
     */
    private fun showBarCode(mode: String) {
        val textView = findViewById<TextView>(IdResources.barcode_text)
        val imageView = findViewById<ImageView>(IdResources.barcode)
        val barcodeHolder = findViewById<View>(IdResources.barcode_holder)
        val barcodeCreator = BarcodeCreator(bluetoothMAC, "HONEYWELL")
        val clickListener = View.OnClickListener { view -> onBarcodeClick(mode, this, view) }
        if (mode == "unpair") {
            textView.setText(StringIds.press_to_bond)
            imageView.setImageDrawable(resources.getDrawable(DrawableIds.unlink_honeywell, theme))
            // Posting the call runs the bitmap build in a later main-thread message instead of
            // inside showBarCode.
            Handler(Looper.getMainLooper()).post { createBarcodeBitmap(this, imageView, barcodeCreator) }
        } else {
            textView.text = barcodeCreator.getBarcode(true)
            Log.i(TAG, "scanners:honeywell: mac: ##$bluetoothMAC##${barcodeCreator.getBarcode(true)}##")
            imageView.setImageBitmap(barcodeBitmap)
        }
        barcodeHolder.visibility = View.VISIBLE
        barcodeHolder.setOnClickListener(clickListener)
    }

    /**
     * Non-cancelable confirmation dialog: OK finishes the activity, which leads to onStop's
     * broadcast, and Cancel only closes the dialog.
     */
    private fun exit() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(StringIds.exit)
        builder.setPositiveButton(StringIds.ok) { dialog, which -> dismissAndFinish(this, dialog, which) }
        builder.setNegativeButton(StringIds.cancel) { dialog, which -> dismissDialog(dialog, which) }
        builder.setCancelable(false)
        builder.create().show()
    }

    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResources.activity_honeywell_pairing)
        // Turn bluetooth on
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled) {
            BluetoothAdapter.getDefaultAdapter().enable()
        }
        removeBTDevices()
        // Clears any earlier bitmap so that the first tap cannot switch to normal mode before a
        // new bitmap exists.
        barcodeBitmap = null
        intent.getStringExtra("mac")?.let { bluetoothMAC = it }
        this.scannerConnectionReceiver = ScannerConnectionReceiver()
        // Listens for bonding, ACL connections and the same custom action that onStop sends, which
        // is how the external exit command arrives.
        val intentFilter = IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED).apply {
            addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
            addAction("com.rounding.mobile.honeywell.ACTION")
        }
        this.registerReceiver(this.scannerConnectionReceiver, intentFilter)
        // The unlink barcode appears only after INTENT_TIMEOUT (999 ms), not during onCreate.
        mHandler.postDelayed({
            rebounce(this)
        }, INTENT_TIMEOUT.toLong())
    }

    @SuppressLint("MissingPermission")
    override fun onStop() {
        // The receiver is unregistered before the result is broadcast, so this activity does not
        // receive its own broadcast on the shared action.
        this.scannerConnectionReceiver?.let {
            this.unregisterReceiver(it)
            this.scannerConnectionReceiver = null
        }
        val intent: Intent
        // If no device was found and no exit was requested, the user backed out
        // Otherwise, send back a signal indicating it's chosen
        if (this.externalExitRequested || this.connectedDevice != null) {
            // Didn't cancel, broadcast the chosen scanner
            intent = Intent("com.rounding.mobile.honeywell.ACTION")
            // With only externalExitRequested set, the result still uses COMMAND 3, with NAME
            // "n/a" and an empty MAC_ADDRESS.
            intent.putExtra("com.rounding.mobile.honeywell.extra.COMMAND", 3)
            intent.putExtra("com.rounding.mobile.honeywell.extra.NAME", connectedDevice?.name ?: "n/a")
            intent.putExtra("com.rounding.mobile.honeywell.extra.MAC_ADDRESS", connectedDevice?.address ?: "")
        } else {
            // Let the commands know that this was cancelled
            intent = Intent("com.rounding.mobile.honeywell.ACTION")
            intent.putExtra("com.rounding.mobile.honeywell.extra.COMMAND", 1)
            Log.w(HoneywellPairActivity.TAG, "scanners:honeywell: no device selected")
        }
        this.sendBroadcast(intent)
        // Leaving the screen always ends the pairing session, so the result broadcast is sent at
        // most once per visible run.
        if (!this.isFinishing) {
            finish()
        }
        super.onStop()
    }

    inner class ScannerConnectionReceiver : BroadcastReceiver() {

        /**
         * Matches by substring against VALID_SCANNER_NAMES. The callers pass "address (name)" as
         * name, e.g. "00:11:22:33:44:55 (Granit 1981i)" contains "Granit" and returns true. A
         * device with no name becomes "address (n/a)", so the null check never fails for these
         * calls.
         */
        private fun scannerFound(name: String?, macAddress: String): Boolean {
            if (name != null) {
                for (s in VALID_SCANNER_NAMES) {
                    if (s in name) {
                        Log.i(TAG, "scanners:honeywell: scannerFound(): $macAddress ($name)")
                        return true
                    }
                }
            }
            return false
        }

        @SuppressLint("MissingPermission")
        override fun onReceive(context: Context, intent: Intent) {
            intent.extras?.let {
                val parcelable = it.getParcelable<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                val bondState = it.getInt(BluetoothDevice.EXTRA_BOND_STATE, -1)
                if (parcelable != null) {
                    val displayMessage = "${parcelable.address} (${parcelable.name ?: "n/a"})"
                    // A matching bond reaching BOND_BONDED closes the screen at once, while an ACL
                    // connection only records the device and leaves the screen open.
                    if (intent.action == BluetoothDevice.ACTION_BOND_STATE_CHANGED) {
                        if (bondState == BluetoothDevice.BOND_BONDED) {
                            if (scannerFound(name = displayMessage, macAddress = parcelable.address)) {
                                connectedDevice = parcelable
                                finish()
                            }
                        }
                    } else if (intent.action == BluetoothDevice.ACTION_ACL_CONNECTED) {
                        if (scannerFound(name = displayMessage, macAddress = parcelable.address)) {
                            connectedDevice = parcelable
                            // Don't call finish() here
                        }
                    }
                } else if ("com.rounding.mobile.honeywell.ACTION" == intent.action && 9 == intent.getIntExtra("com.rounding.mobile.honeywell.extra.COMMAND", -1)) {
                    // External exit command
                    Log.e(TAG, "scanners:honeywell: EXIT command")
                    externalExitRequested = true
                    finish()
                }
            }
        }
    }

    companion object {
        private const val TAG = "HoneywellPairActivity"
        /**
         * Delay in milliseconds before the first barcode is shown.
         */
        private const val INTENT_TIMEOUT: Int = 999
        /**
         * Substrings looked for in the "address (name)" text of a device.
         */
        private val VALID_SCANNER_NAMES = arrayOf("Granit", "8675", "Honeywell-")

        @JvmStatic
        fun createBarcodeBitmap(activity: HoneywellPairActivity, view: ImageView,
                                        barcodeCreator: BarcodeCreator) {
            // Each dimension resource is read as a float factor and multiplied by the current view
            // size. For example, a factor of 0.9 and a view width of 400 px give 360 px, and toInt
            // truncates any fraction.
            with (TypedValue()) {
                activity.resources.getValue(DimenResources.image_magnifier_width, this, true)
                val width = float * view.width
                activity.resources.getValue(DimenResources.image_magnifier_height, this, true)
                val height = float * view.height
                activity.barcodeBitmap = barcodeCreator.createBitmap(width.toInt(), height.toInt())
            }
        }

        @JvmStatic
        fun onBarcodeClick(tag: String, activity: HoneywellPairActivity, view: View?) {
            if ("unpair" == tag) {
                activity.barcodeBitmap?.let { activity.showBarCode(mode = "normal") }
            } else {
                activity.exit()
            }
        }

        private fun showUnpairBarcode(activity: HoneywellPairActivity) {
            activity.showBarCode(mode = "unpair")
        }

        /**
         * Entry point for the delayed task in onCreate.
         */
        fun rebounce(activity: HoneywellPairActivity) {
            showUnpairBarcode(activity)
        }

        @JvmStatic
        fun dismissAndFinish(activity: HoneywellPairActivity, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            activity.finish()
        }

        @JvmStatic
        fun dismissDialog(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}
