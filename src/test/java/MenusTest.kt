import android.os.Environment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/**
 * The test menu's screens and the configuration pages, run from the start as a user runs them (one run of the app,
 * as in JobsTest).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class MenusTest {
    private val start = Start()

    private fun title() = start.text("textbar_text")

    @Test fun testMenuScreensAndSettingsPages() {
        start.begin()
        try {
            // opened from the profile list, which pauses: with no profile loaded the keyboard test waits for one
            start.play("wait:3000;click:#actionbar_button_menu;menu:Test;wait:1000;click:Test keyboard;wait:500")
            assertEquals("Test", title())
            start.play("click:Test device;wait:1000")
            assertEquals("Test device", title())
            assertTrue("serial number from the device manager", start.shows("ZV2024000137"))

            // the key trace lays its lines where they show
            start.play("back;click:Config keyboard;wait:1500;key:Z")
            assertTrue(start.text("keyboard_test_output")!!.contains("Keycode   : 54 (0x36)"))
            assertTrue("trace height", start.byId("keyboard_test_output")!!.height > 0)

            // keyboard test from the process list: a key shows what the engine maps it to; its menu lists the pages
            start.play("back;click:Back;wait:500;click:Picking;wait:5000;click:Continue demo mode;wait:3000")
            start.play("click:#actionbar_button_menu;menu:Test;wait:1000;click:Test keyboard;wait:3000;key:A")
            assertEquals("char 97 (0x0061) -> 61", start.text("keyboard_test_output"))
            start.play("click:#actionbar_button_menu")
            assertEquals(listOf("Orders", "Stock", "Back"), start.menu())
            start.play("menu:Stock;wait:1000;key:ENTER")
            assertEquals("char 10 (0x000A) -> 0D 0A", start.text("keyboard_test_output"))

            // scanner test: the scan with its length and symbology, and the beep menu
            start.play("click:#actionbar_button_menu;menu:Back;wait:500;click:Test scanner;wait:2000;scan:4006381333931;wait:1000")
            assertEquals("4006381333931", start.text("barcode"))
            assertEquals("13", start.text("barcodeLength"))
            assertEquals("EAN13", start.text("barcodeType"))
            start.play("broadcast:com.zalbevel.example.SCAN|barcode=ABC-128|symbology=CODE 128;wait:1000")
            assertEquals("CODE128", start.text("barcodeType"))
            start.play("click:#actionbar_button_menu")
            assertEquals(listOf("Host beep", "Double beep", "Busy beep", "Back"), start.menu())

            // configuration, from the profile list: no Zebra kiosk reset on this device
            start.play("menu:Back;wait:500;click:Back;wait:500;back;wait:2000;click:#actionbar_button_menu;menu:Configuration;wait:1500")
            assertTrue("version row", start.shows("Version 1.0"))
            start.play("click:#actionbar_button_menu")
            assertEquals(listOf("Clear licenses", "Exit"), start.menu())
            start.play("back;click:Profiles")
            val example = mapOf(
                "Picking" to mapOf("Orders" to listOf("Stand-in host"), "Stock" to listOf("Stand-in host")),
                "Shipping" to mapOf("Dispatch" to listOf("Dock A", "Dock B"), "Returns" to listOf("Stand-in host")))
            for ((profile, processes) in example) {
                start.play("click:$profile")
                assertEquals("/Application/Profiles/$profile", start.text("breadcrumb"))
                assertTrue("$profile page", start.shows("Auto process select"))
                start.play("click:Processes")
                for ((process, hosts) in processes) {
                    start.play("click:$process")
                    assertTrue("$process page", start.shows("Emulation type") && start.shows("Hosts"))
                    start.play("click:Hosts")
                    for (host in hosts) {
                        start.play("click:$host")
                        assertEquals(host, title())
                        assertTrue("$host page", start.shows("Hosts port"))
                        start.play("back")
                    }
                    start.play("back;back")
                }
                start.play("back;back")
            }

            // an edit is written back to the process file; a port that isn't a number keeps the port
            start.play("click:Picking;click:Processes;click:Orders;click:Hosts")
            start.play("click:Stand-in host;click:Hosts port;text:#edit=24x24;click:OK;back")
            val file = File(Environment.getExternalStorageDirectory(), "ZalbeVel/Application/Profiles/Picking/Processes/Orders/_tnx_process.jcf")
            assertTrue(file.readText(), Regex("\"Port\"\\s*:\\s*2323\\b").containsMatchIn(file.readText()))
            start.play("click:Stand-in host;click:Hosts port;text:#edit=2424;click:OK;back")
            assertTrue(file.readText(), Regex("\"Port\" : 2424\\b").containsMatchIn(file.readText()))
        } finally {
            start.end()
        }
    }
}
