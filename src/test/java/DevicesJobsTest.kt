import android.os.Environment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/**
 * The profile's devices run from the start on the stand-ins: the example's Yard profile connects an SPP scanner and a
 * printer through the pairing app and starts the beacon app; its voice process calibrates through the vocal engine;
 * host print jobs reach the printer; reads of the SPP scanner and, once the voice process opens again, of the SDK
 * scanner app reach the host. One run of the app (see JobsTest).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class DevicesJobsTest {
    private val start = Start()

    private fun printed() = File(Environment.getExternalStorageDirectory(), "bluetooth_pairing/printer.txt")
        .takeIf { it.isFile }?.readLines()?.filter { it.startsWith("Order") } ?: emptyList()

    @Test fun devicesConnectOnLoadThenVoiceProcessCalibratesAndHostJobsPrint() {
        start.begin()
        try {
            // the SPP scanner (named by the engine's profile event 10) and the printer connect, the beacon app answers:
            // the load goes on to the licence check with no error, and none comes after the beacon's answer
            start.play("wait:3000;click:Yard;wait:6000")
            assertNull("loading Yard", start.message())
            assertTrue("licence screen", start.shows("Continue demo mode"))
            start.play("click:Continue demo mode;wait:3000")
            assertNull("after the beacon's answer", start.message())
            assertTrue("processes", start.shows("Voice"))

            // the printer test prints the typed text, from the process list
            start.play("click:#actionbar_button_menu;menu:Test;wait:1000;click:Printer test;wait:1500;text:#textBox=Test page 1;click:Print;wait:1500")
            assertTrue("Test page 1" in File(Environment.getExternalStorageDirectory(), "bluetooth_pairing/printer.txt").readLines())
            start.play("back;click:Back;wait:1000")

            // the voice process waits for its calibration, which the vocal engine gives, then opens its host
            start.play("click:Voice;wait:4000")
            assertTrue("voice process: ${start.screen()}", "Enter item:" in start.screen())

            // reads of the SPP scanner the pairing app paired reach the host, one after the other
            start.play("scan:CRATE-7@spp;wait:1500")
            assertTrue("first SPP read: ${start.screen()}", "You typed: CRATE-7" in start.screen())
            start.play("scan:PALLET-12@spp;wait:1500")
            assertTrue("second SPP read: ${start.screen()}", "You typed: PALLET-12" in start.screen())

            // a host print job: the engine spools the host's data and the pairing app prints it
            start.play("text:@print|1|7|\$/print/job7.txt|ann|Order 7: 2 x bolts;key:ENTER;wait:1500")
            assertEquals(listOf("Order 7: 2 x bolts"), printed())

            // a job whose file holds nothing to read fails; the next one prints, and again when asked
            start.play("text:@print|1|8|\$/print/job8.txt|ann;key:ENTER;wait:1500")
            assertEquals("Printer error", start.message())
            start.play("click:OK;text:@print|1|9|\$/print/job9.txt|ann|Order 9: 1 x crate;key:ENTER;wait:1500")
            assertEquals("Print again", start.message())
            start.play("click:OK;wait:1500")
            assertEquals(listOf("Order 7: 2 x bolts", "Order 9: 1 x crate", "Order 9: 1 x crate"), printed())

            // the voice process opens again: after the calibration the SDK scanner app connects its reader, whose read reaches the host
            start.play("click:#actionbar_button_menu;menu:Disconnect all;click:OK;wait:2000;click:Continue demo mode;wait:3000;click:Voice;wait:4000")
            assertNull("voice process again", start.message())
            assertTrue("voice process again: ${start.screen()}", "Enter item:" in start.screen())
            start.play("scan:4006381333931@sdk;wait:1500")
            assertTrue("SDK read: ${start.screen()}", "You typed: 4006381333931" in start.screen())
        } finally {
            start.end()
        }
    }
}
