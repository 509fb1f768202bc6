package fr.daltevio.libraries.scanner

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import com.daltevio.library.json.zalbevel.profile.scanner.IntentScanner
import com.daltevio.library.json.zalbevel.profile.scanner.SDKReader
import com.daltevio.library.json.zalbevel.profile.scanner.SDKSymbology
import com.daltevio.library.json.zalbevel.profile.scanner.ScannerMain
import com.daltevio.library.json.zalbevel.profile.scanner.ViaIntentReader
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.oned.Code128Reader
import com.zalbevel.emulator.R
import fr.daltevio.libraries.scanner.spp.BTPairingActivityBarcodePairingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import scanner.ConnectionCallback
import stubs.companion.DataWedgeStandIn
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScannerLibraryTest {

    private val app = RuntimeEnvironment.getApplication()
    private val manager = Robolectric.setupService(ScannerManagerService::class.java).scannerManager
    private val events = mutableListOf<String>()

    private val callback = object : ConnectionCallback {
        override fun onConnected() { events += "connected" }
        override fun onError(tag: String, code: Int, message: String) { events += "error $tag $code" }
    }

    private val reads = object : ScannerListener {
        override fun onScannerConnected(a: String?, n: String?, t: String?) {}
        override fun onScannerDisconnected(a: String?, n: String?, t: String?) {}
        override fun onScannerError(a: String?, c: Int, m: String?) {}
        override fun onScannerData(type: String, data: String, length: Int, code: Int) { events += "$type $data $code" }
    }

    @After
    fun tearDown() {
        manager.release()
        DataWedgeStandIn.unregister()
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** DataWedge's replies are handled on the library's own thread, in real time. */
    private fun idleUntil(done: () -> Boolean) {
        for (i in 0 until 100) { if (done()) return; idle(100); Thread.sleep(50) }
    }

    @Test
    fun intentScannerConnectsAndDeliversScanWithSymbology() {
        val main = ScannerMain().apply {
            intentScanner = IntentScanner().apply { action = "com.example.SCAN"; extra = "barcode"; codeType = "symbology" }
        }
        assertEquals(0, manager.setScannerConfigZalbeVel(main, false))
        manager.onScannerListener = reads
        manager.connect(callback)
        idle(10)
        manager.enableScanners()
        DataWedgeStandIn.sendIntentScan(app, "com.example.SCAN", null, "barcode", "4006381333931", "symbology", "EAN-13")
        idle(10)
        assertEquals(listOf("connected", "Intent 4006381333931 ${Symbologies.ZalbeVel.EAN13}"), events)
    }

    @Test
    fun drametixScannerDeliversOnlyWhileEnabled() {
        ShadowBuild.setManufacturer("Drametix_Electronics")
        val main = ScannerMain().apply {
            viaIntent.on = true
            viaIntent.readers = arrayOf(ViaIntentReader().apply { name = "Drametix Intent Unifier"; on = true })
        }
        assertEquals(0, manager.setScannerConfigZalbeVel(main, false))
        manager.onScannerListener = reads
        manager.connect(callback)
        idle(10)
        val read = { data: String ->
            app.sendBroadcast(Intent("drametix.scanservice.data").putExtra("text", data))
            app.sendBroadcast(Intent("drametix.scanservice.datatype").putExtra("text", 100))
            idle(10)
        }
        manager.enableScanners()
        read("4006381333931")
        manager.disableScanners()
        read("5012345678900")
        assertEquals(listOf("connected", "IntentDrametix 4006381333931 ${Symbologies.ZalbeVel.EAN13}"), events)
    }

    @Test
    fun sppPairingScreenShowsBarcodeOfThePhoneMac() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setAddress("00:11:22:AA:BB:CC")
        val main = ScannerMain().apply {
            bluetoothSPP.on = true; bluetoothSPP.scannerType = 4; bluetoothSPP.barcodeType = "FNC3"; bluetoothSPP.foregroundModeOff = true
        }
        assertEquals(0, manager.setScannerConfigZalbeVel(main, false))
        manager.connect(callback)
        val started = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(BTPairingActivityBarcodePairingActivity::class.java, started).setup().get()

        assertEquals("B001122AABBCC", activity.findViewById<TextView>(R.id.barcode_text).text.toString())
        val bitmap = (activity.findViewById<ImageView>(R.id.barcode_image).drawable as BitmapDrawable).bitmap
        assertTrue(decode(bitmap).endsWith("B001122AABBCC"))
    }

    private fun decode(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        return Code128Reader().decode(image).text
    }

    private fun zebraProfile(): ScannerMain = ScannerMain().apply {
        dataWedgeProfile = "ZalbeVelTest"
        dwOptions.noScannerDelay = 2000
        sdk.on = true
        sdk.readers = arrayOf(SDKReader().apply { name = "Zebra Internal Imager"; connectionType = "INTERNAL"; on = true })
        symbologies = linkedMapOf(
            "CODE_128" to SDKSymbology().apply { on = false },
            "EAN_13" to SDKSymbology().apply { on = true }
        )
    }

    private fun plugin(standIn: DataWedgeStandIn, name: String): Bundle? =
        standIn.profiles["ZalbeVelTest"]?.getParcelableArrayList<Bundle>("PLUGIN_CONFIG")
            ?.firstOrNull { it.getString("PLUGIN_NAME") == name }

    @Test
    fun dataWedgeProfileIsFormedFromTheProfileSymbologies() {
        ShadowBuild.setManufacturer("Zebra Technologies")
        val standIn = DataWedgeStandIn.register(app)
        assertEquals(0, manager.setScannerConfigZalbeVel(zebraProfile(), true))
        manager.connect(callback)
        idleUntil { events.isNotEmpty() }

        val barcode = plugin(standIn, "BARCODE")!!.getParcelableArrayList<Bundle>("PARAM_LIST")!![0]
        assertEquals("INTERNAL_IMAGER", barcode.getString("scanner_selection_by_identifier"))
        assertEquals("false", barcode.getString("decoder_code128"))
        assertEquals("true", barcode.getString("decoder_ean13"))
        assertEquals("${app.packageName}.scanner.zebra.ACTION", plugin(standIn, "INTENT")!!.getBundle("PARAM_LIST")!!.getString("intent_action"))
        assertEquals(listOf("connected"), events)
    }

    @Test
    fun zebraScannerThatNeverAnswersTimesOut() {
        ShadowBuild.setManufacturer("Zebra Technologies")
        val standIn = DataWedgeStandIn.register(app).apply { scannerAnswers = false }
        assertEquals(0, manager.setScannerConfigZalbeVel(zebraProfile(), true))
        manager.connect(callback)
        var started = shadowOf(app).nextStartedActivity
        idleUntil { started != null || shadowOf(app).nextStartedActivity.also { started = it } != null }
        // the user leaves the selection screen to pair a scanner, and comes back; none ever reports
        val screen = Robolectric.buildActivity(ScannerTransparentActivityZebra::class.java, started).setup().pause()
        idleUntil { standIn.profiles.containsKey("ZalbeVelTest") }
        idle(2100)
        screen.resume()
        idle(1900)
        assertTrue(events.isEmpty())
        idle(200)
        assertEquals(listOf("error Zebra -1000"), events)
    }
}
