/*
 * Runs a Bluetooth SPP scanner pairing screen from a JSON config passed in the intent, showing
 * either an NFC prompt or a pairing barcode, listening for Bluetooth connection, bonding, UUID and
 * pairing-request broadcasts, and reporting results to the host app through package-scoped
 * broadcasts. onCreate parses the config into params and then calls initActivity, which picks the
 * NFC or barcode layout. In barcode mode an optional unpair image is shown first, and a click on
 * it swaps in the real barcode via showBarcode. StatusReceiver checks each broadcast device with
 * SppScanner.isScanner and forwards matches to the open bt* hooks, which here only log and are
 * open for subclasses. The receiver lives from registerBluetoothReceiver to the next onStop, and
 * isNoDeviceConnected decides in onPause whether a no-scanner result is sent when the screen
 * closes.
 */
package fr.daltevio.libraries.scanner.spp

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import devices.BluetoothUtils
import fr.daltevio.libraries.scanner.DrawableIds
import fr.daltevio.libraries.scanner.IdResources
import fr.daltevio.libraries.scanner.LayoutResources
import fr.daltevio.libraries.scanner.RawIds
import fr.daltevio.libraries.scanner.ScannerManager
import fr.daltevio.libraries.scanner.SppScanner
import fr.daltevio.libraries.scanner.StringIds
import fr.daltevio.libraries.scanner.json.SPPModeConfig
import java.nio.charset.StandardCharsets

open class SppPairingActivity: AppCompatActivity() {
    /**
     * The config must be parsed before initActivity, since every layout choice and label there
     * reads params.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bluetoothAdapter = (getSystemService(BLUETOOTH_SERVICE) as BluetoothManager).adapter
        val jsonParams = intent.getStringExtra("jsonParams")
        params = Gson().fromJson(jsonParams, SPPModeConfig::class.java)
        initActivity()
    }

    private lateinit var tvNFCText: TextView
    private lateinit var tvBarcodeText: TextView
    /**
     * Set once in initActivity; when true only the NFC views are bound, so the barcode view fields
     * stay uninitialised, and the runnables below switch on this flag.
     */
    private var isNFCMode: Boolean = false

    internal lateinit var bluetoothAdapter: BluetoothAdapter
    private lateinit var progressBar: ProgressBar

    private lateinit var ivBarcode: ImageView
    private lateinit var rlBarcodeHolder: RelativeLayout
    
    /**
     * Parsed from the "jsonParams" extra in onCreate and read by the receiver on every broadcast,
     * so it must be set before any receiver is registered.
     */
    internal lateinit var params: SPPModeConfig
    /**
     * Copied from params.filter when present; the receiver itself passes params.filter to
     * SppScanner.isScanner, not this field.
     */
    private var filter = ""
    /**
     * Pixel size captured right after inflation; scanAgainNotification enlarges from this base, so
     * repeated calls stay at base + 1 px instead of growing.
     */
    private var barcodeTextSize: Float = 10f
    /**
     * Non-null only between registerBluetoothReceiver and onStop; the null checks there prevent
     * double registration and unregistering a receiver that was never registered.
     */
    private var statusReceiver: StatusReceiver? = null

    private fun initBarcodeActivity() {
        setContentView(LayoutResources.bt_pairing_pair_via_barcode)
        tvBarcodeText = findViewById(IdResources.barcode_text)
        ivBarcode = findViewById(IdResources.barcode_image)
        rlBarcodeHolder = findViewById(IdResources.barcode_holder)
        //Get the default textSize of the TextView (to adapt it when displaying SCAN_AGAIN alert)
        barcodeTextSize = tvBarcodeText.textSize
        // With displayUnpairBarcode the real barcode is deferred until the unpair image is
        // clicked; otherwise it is drawn immediately.
        if (params.displayUnpairBarcode) {
            displayUnpairBarcode()
        } else {
            showBarcode()
        }
    }

    private fun initNFCActivity() {
        setContentView(LayoutResources.bt_pairing_pair_via_nfc)
        tvNFCText = findViewById(IdResources.nfc_text)
    }

    @SuppressLint("SetTextI18n")
    private fun initActivity() {
        // Any scannerType other than 110 falls through to the barcode layout.
        isNFCMode = params.scannerType == 110
        if (isNFCMode) {
            initNFCActivity()
        } else {
            initBarcodeActivity()
        }

        //Set the pin
        ScannerManager.setPin(params.pin)

        // Reset on each init so that closing the screen before any sendConnected call reports that
        // no scanner was chosen.
        isNoDeviceConnected = true
        // Looked up after setContentView, so both layouts must contain this id; the same holds for
        // mac_address and version below.
        progressBar = findViewById(IdResources.progressBar)

        //Filter
        if (params.filter != null) {
            filter = params.filter!!
        }

        //Set MacAddress
        findViewById<TextView>(IdResources.mac_address).text =
            params.macAddress ?: "02:00:00:00:00:00"
        //Display the current version of the lib
        findViewById<TextView>(IdResources.version).text = "v." + intent.getStringExtra("version")
    }

    override fun onPause() {
        Log.i(TAG, "scanners: onPause()")

        // Only a real finish triggers the report, not a pause from rotation or app switching;
        // sendConnected and sendDisconnected clear the flag, so the report is skipped after
        // either.
        if (isFinishing) {
            if (isNoDeviceConnected) {
                sendNoScannerSelected()
            }
        }
        super.onPause()
    }

    override fun onStop() {
        Log.i(TAG, "scanners: onStop()")
        // Setting the field back to null lets a later registerBluetoothReceiver call create a
        // fresh receiver.
        if (statusReceiver != null) {
            unregisterReceiver(statusReceiver)
            statusReceiver = null
        }
        super.onStop()
    }

    /**
     * Fades alpha from 1.0 to 0.1 over 1000 ms after a 100 ms delay, then back, forever; each
     * caller gets a fresh instance.
     */
    private fun getTextAnimation(): AlphaAnimation {
        val mAnimation = AlphaAnimation(1.0f, 0.1f)
        mAnimation.duration = 1000
        mAnimation.startOffset = 100
        mAnimation.repeatMode = Animation.REVERSE
        mAnimation.repeatCount = Animation.INFINITE
        return mAnimation
    }

    companion object {
        private val TAG = SppPairingActivity::class.java.simpleName

        private val HEX_CHARS = "0123456789abcdef".toCharArray()
        /**
         * Encodes the UTF-8 bytes of the input as lowercase hex, two characters per byte; null and
         * empty input both give an empty string. For example "A" (0x41) gives "41" and "é" (bytes
         * 0xC3 0xA9) gives "c3a9".
         */
        internal fun stringToHex(chars: String?): String {
            if (chars == null) return ""

            val bytes = chars.toByteArray(Charsets.UTF_8)

            val chars = CharArray(2 * bytes.size)
            for (i in bytes.indices) {
                // Masking before the shift keeps a negative byte's sign-extended bits out of the
                // index: 0xC3 becomes -61 as an Int, -61 and 0xF0 is 0xC0, and shifting right by 4
                // gives 12, the character 'c'.
                chars[2 * i] = HEX_CHARS[bytes[i].toInt() and 0xF0 ushr 4]
                chars[2 * i + 1] = HEX_CHARS[bytes[i].toInt() and 0x0F]
            }
            return String(chars)
        }
    }

    @SuppressLint("MissingPermission")
    inner class StatusReceiver : BroadcastReceiver() {
        /**
         * Every branch reads the device from EXTRA_DEVICE and acts only when SppScanner.isScanner
         * accepts it with the configured filter; other devices are logged and dropped.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val intentExtras = intent.extras
            var device: BluetoothDevice? = null
            if (intentExtras != null) {
                device = intentExtras.getParcelable(BluetoothDevice.EXTRA_DEVICE)
            }


            if (intent.action == BluetoothDevice.ACTION_UUID) {
                // On ACTION_UUID a null or non-matching device is skipped without any log.
                if (device != null && SppScanner.isScanner(device, params.filter)) {
                    Log.w(TAG, "scanners: ACTION_UUID --> $device")
                    btDeviceUUID(device)
                }
            } else if (intent.action == BluetoothDevice.ACTION_BOND_STATE_CHANGED) {
                if (device == null) return
                if (SppScanner.isScanner(device, params.filter)) {
                    logScannerInfo(device)
                    // Both states default to -1 when absent and are only logged.
                    val state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1)
                    val previousState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1)

                    Log.i(
                        TAG, "scanners: New State: " + BluetoothUtils.toStringBondState(state) + "   from -->" + BluetoothUtils.toStringBondState(previousState)
                    )
                    // Called on every bond-state change of a matching device, whatever the new
                    // state, so overrides must check the state themselves.
                    btDeviceBonded(device)
                } else {
                    Log.w(TAG, "scanners: ignoring $device")
                }
            } else if (intent.action == BluetoothDevice.ACTION_ACL_DISCONNECTED) {
                if (device == null) return
                if (SppScanner.isScanner(device, params.filter)) {
                    btDeviceDisconnected(device)
                } else {
                    Log.w(TAG, "scanners: ignoring $device")
                }
            } else if (intent.action == BluetoothDevice.ACTION_ACL_CONNECTED) {
                if (device == null) return
                if (SppScanner.isScanner(device, params.filter)) {
                    logScannerInfo(device)
                    btDeviceConnected(device)
                } else {
                    Log.w(TAG, "scanners: ignoring $device")
                }
            } else if (intent.action == BluetoothDevice.ACTION_PAIRING_REQUEST) {
                if (device == null) return
                Log.w(TAG, "scanners: pairing request $device (${device.name})")

                if (SppScanner.isScanner(device, params.filter)) {
                    // With no configured pin the system pairing flow is left alone; otherwise the
                    // pin is sent as UTF-8 bytes and any failure is only printed.
                    if (params.pin != null) {
                        try {
                            val bytePin = params.pin!!.toByteArray(StandardCharsets.UTF_8)
                            device.setPin(bytePin)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    Log.w(TAG, "scanners: ignoring $device")
                }
            }
        }
    }

    //Display an image which allows to unpair a device that has been paired during the last sequence
    private fun displayUnpairBarcode() {
        // Picks the unpair image from barcodeType, falling back to the generic zebra image for any
        // unknown or null type.
        Log.i(TAG, "scanners:spp: showUnpairBarCode()")

        //Define the correct image, according to the barcode type
        val unpairImage = when (params.barcodeType) {
            "BUDGIE" -> DrawableIds.unpair_budgie
            "HONEYWELL" -> DrawableIds.unpair_honeywell
            "FNC3_RS5100" -> DrawableIds.unpair_zebra_rs5100
            else -> DrawableIds.unpair_zebra
        }

        //Set the text's text
        tvBarcodeText.text = getString(StringIds.press_to_bond)
        //Make the TextView clickable
        with(tvBarcodeText) {
            isClickable = true
            setOnClickListener(unpairingImageOnClickListener)
            //Make the TextView blink
            startAnimation(getTextAnimation())
        }

        //Set the barcode image
        with(ivBarcode) {
            setImageDrawable(this@SppPairingActivity.resources.getDrawable(unpairImage, null))
            adjustViewBounds = true
            isClickable = true
            // The image, the text and the holder share one listener, so a tap anywhere on the
            // barcode area swaps in the real barcode.
            setOnClickListener(unpairingImageOnClickListener)
        }

        //Let the barcode's holder clickable too, so we can simulate a click if the barcode has been clicked
        rlBarcodeHolder.setOnClickListener(unpairingImageOnClickListener)

        //For WD100, change dynamically the height of the ImageView, so it matches the screen's size
        if (Build.MODEL == "WD100") findViewById<View>(android.R.id.content).post {
            // Posted so the heights are read after layout. The image max height is the content
            // height minus header, logo and text, minus 130 dp of margin; with density 2.0 that
            // margin is 260 px. The density is truncated to an Int, so 2.75 counts as 2.
            val activityHeight = findViewById<FrameLayout>(android.R.id.content).height
            val headerHeight = findViewById<View>(IdResources.header_layout).height
            val logoHeight = findViewById<View>(IdResources.logo_zalbevel).height
            val textHeight = tvBarcodeText.height
            //Get the density for dp -> px casting
            val density = resources.displayMetrics.density.toInt()
            //Got to leave some space with the margins
            ivBarcode.maxHeight = activityHeight - headerHeight - logoHeight - textHeight - 130*density
        }
    }


    //Display the real barcode again once the unpairing barcode has been clicked
    @JvmField internal val unpairingImageOnClickListener = View.OnClickListener {
        Log.i(TAG, "scanners:spp: unpairing barcode click")
        ivBarcode.setOnClickListener(null)
        tvBarcodeText.setOnClickListener(null)
        rlBarcodeHolder.setOnClickListener(null)
        isNoDeviceConnected = true
        showBarcode()
    }

    /**
     * True until sendConnected or sendDisconnected; read in onPause to decide whether the
     * no-scanner broadcast goes out.
     */
    private var isNoDeviceConnected = true
    /**
     * Bound to the looper of the thread constructing the activity, where the posted runnables
     * below touch views; a thread without a looper makes this throw.
     */
    internal val handler = Handler(Looper.myLooper()!!)

    /*********************************************************************************************
     * GENERAL
     ********************************************************************************************/
    @SuppressLint("MissingPermission")
    private fun logScannerInfo(device: BluetoothDevice) {
    }

    /**
     * These hooks are called from StatusReceiver and only log here; subclasses override them to
     * drive the pairing.
     */
    @SuppressLint("MissingPermission")
    internal open fun btDeviceConnected(device: BluetoothDevice) {
        Log.i(TAG, "scanners: btDeviceConnected(): connected   : $device (${device.name})")
    }

    internal open fun btThreadAlive() {
        Log.w(TAG, "scanners: beThreadAlive()")
    }

    @SuppressLint("MissingPermission")
    internal open fun btDeviceDisconnected(device: BluetoothDevice) {
        Log.w(TAG, "scanners: btDeviceDisconnected(): disconnected: $device (${device.name})")
    }

    @SuppressLint("MissingPermission")
    internal open fun btDeviceBonded(device: BluetoothDevice) {
        Log.w(TAG, "scanners: btDeviceBonded(): bonded: $device (${device.name})")
    }

    @SuppressLint("MissingPermission")
    internal open fun btDeviceUUID(device: BluetoothDevice) {
        Log.w(TAG, "scanners: btDeviceUUID(): paired: $device (${device.name})")
    }

    /**
     * All commands share one action and differ by the COMMAND extra: 1 here, 3 for connected, 5
     * for disconnected and 7 for data.
     */
    internal fun sendNoScannerSelected() {
        val intent = Intent("com.rounding.mobile.bt.pairing.ACTION")
        intent.putExtra("com.rounding.mobile.bt.pairing.extra.COMMAND", 1)
        sendPairingBroadcast(intent)
    }

    /**
     * setPackage limits delivery to receivers in this app's own package.
     */
    private fun sendPairingBroadcast(intent: Intent) {
        intent.setPackage(packageName)
        sendBroadcast(intent)
    }

    internal fun sendConnected(mac: String, name: String) {
        isNoDeviceConnected = false
        val intent = Intent("com.rounding.mobile.bt.pairing.ACTION")
        intent.putExtra("com.rounding.mobile.bt.pairing.extra.COMMAND", 3)
        intent.putExtra("com.rounding.mobile.bt.pairing.extra.NAME", name)
        intent.putExtra("com.rounding.mobile.bt.pairing.extra.MAC_ADDRESS", mac)
        sendPairingBroadcast(intent)
    }

    internal fun sendDisconnected(mac: String, name: String) {
        isNoDeviceConnected = false
        val intent = Intent("com.rounding.mobile.bt.pairing.ACTION")
        intent.putExtra("com.rounding.mobile.bt.pairing.extra.COMMAND", 5)
        intent.putExtra("com.rounding.mobile.bt.pairing.extra.NAME", name)
        intent.putExtra("com.rounding.mobile.bt.pairing.extra.MAC_ADDRESS", mac)
        sendPairingBroadcast(intent)
    }

    /**
     * Unlike the connect and disconnect messages, this leaves isNoDeviceConnected unchanged.
     */
    internal fun sendData(data: String) {
        val intent = Intent("com.rounding.mobile.bt.pairing.ACTION")
        intent.putExtra("com.rounding.mobile.bt.pairing.extra.COMMAND", 7)
        intent.putExtra("com.rounding.mobile.bt.pairing.extra.DATA", data)
        sendPairingBroadcast(intent)
    }

    /**
     * Repeated calls while a receiver is registered do nothing; after onStop a new receiver is
     * created for the same five actions.
     */
    internal fun registerBluetoothReceiver() {
        Log.i(TAG, "scanners: registerBluetoothReceiver()")
        if (statusReceiver == null) {
            statusReceiver = StatusReceiver()
            val intentFilter = IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED)
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST)
            intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            intentFilter.addAction(BluetoothDevice.ACTION_UUID)
            registerReceiver(statusReceiver, intentFilter)
        }
    }


    /**
     * Throws if macAddress or barcodeType is null, because of the non-null assertions; the text
     * and the bitmap both come from one BarcodeCreator built from these values.
     */
    internal open fun showBarcode() {
        Log.i(TAG, "scanners:spp: showBarcode()")

        val mac = params.macAddress!!
        val barcodeType = params.barcodeType!!
        val barcodeCreator = BarcodeCreator(mac, barcodeType)

        tvBarcodeText.text = barcodeCreator.getBarcode(true)
        tvBarcodeText.clearAnimation()

        var width = 720
        var height = 340
        // In the unpair flow this is reached from the click listener after the unpair image is
        // laid out, so the bitmap matches the image view's current size; otherwise a fixed 720 by
        // 340 is used.
        if (params.displayUnpairBarcode) {
            width = ivBarcode.width
            height = ivBarcode.height
        }

        val bitmap = barcodeCreator.createBitmap(width, height)

        // A null bitmap leaves the previous image in place and is only logged.
        if (bitmap == null) {
            Log.e(TAG, "scanners:spp:errors: Couldn't create barcode image")
        } else {
            ivBarcode.adjustViewBounds = true
            ivBarcode.setImageBitmap(bitmap)
        }
    }


    /**
     * Switches the barcode text to the scan-again message in red, 1 px larger than the original
     * size, and makes it blink.
     */
    internal fun scanAgainNotification() {
        tvBarcodeText.text = getText(StringIds.scan_again)
        tvBarcodeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, barcodeTextSize + 1f) // for more visibility
        tvBarcodeText.setTextColor(Color.RED)
        tvBarcodeText.startAnimation(getTextAnimation())

        // The beep and the delayed restore happen only while the holder is hidden, the state
        // showProgressBarRunnable leaves; after 17 s hideProgressBarRunnable brings the barcode
        // back and hides the progress bar.
        if (rlBarcodeHolder.visibility != View.VISIBLE) {
            val mediaPlayer = MediaPlayer.create(this, RawIds.scan_again_beep)
            mediaPlayer.apply {
                // The player releases itself once playback completes.
                setOnCompletionListener { release() }
                setVolume(60f, 60f)
                start()
            }
            handler.postDelayed(hideProgressBarRunnable, 17000)
        }
    }

    /**
     * Shows whichever prompt matches isNFCMode and hides the progress bar; showProgressBarRunnable
     * below does the reverse.
     */
    internal val hideProgressBarRunnable = Runnable {
        if (isNFCMode) tvNFCText.visibility = View.VISIBLE
        else rlBarcodeHolder.visibility = View.VISIBLE

        progressBar.visibility = View.GONE
    }
    internal val showProgressBarRunnable = Runnable {
        if (isNFCMode) tvNFCText.visibility = View.GONE
        else rlBarcodeHolder.visibility = View.GONE

        progressBar.visibility = View.VISIBLE
    }
}
