import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import java.io.File

/**
 * The terminal window's jobs from the start, in one session of the example's Picking profile (its char map, FIFO
 * scans, Orders' font and capture file): each job's result as the host or the screen shows it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi", shadows = [WebViewPart::class])
class TerminalJobsTest {
    private val start = Start()

    // the special keys' icons: the bar's menu container holds them beside the Menu button, without an id
    private fun barIcons() = (start.byId("actionbar_menu_container") as ViewGroup).let { bar -> (0 until bar.childCount).count { bar.getChildAt(it).id == View.NO_ID } }

    private fun typed(line: String) = assertTrue("$line: ${start.screen()}", "You typed: $line" in start.screen())

    @Test fun terminalJobsRunFromTheStart() {
        start.begin()
        try {
            start.play("wait:3000;click:Picking;wait:5000;click:Continue demo mode;wait:3000;click:Orders;wait:3000")

            // mapped keys: F1 latches CTRL for one key, F11 (scan code 87) gives '*', SEARCH is blocked; the bar shows
            // the latch until the key it applies to
            start.play("key:F1")
            assertEquals(1, barIcons())
            start.play("key:C")
            assertEquals(0, barIcons())
            start.play("key:F11/87;key:SEARCH;key:ENTER;wait:1000")
            typed("^C*")

            // a charging battery shows its level with the charging icon
            start.play("broadcast:android.intent.action.BATTERY_CHANGED|level=int:40|scale=int:100|status=int:2")
            assertEquals("40%", start.text("actionbar_button_battery_percentage"))

            // FIFO scans go out one after another, in the order read
            start.play("scan:111|222|333;wait:3000")
            typed("333")
            assertTrue(start.screen().toString(), start.screen().any { it.startsWith("Length: 3, items: 4") })

            // F2 twice locks ALT: one icon, kept after a key; F2 again unlocks
            start.play("key:F2;key:F2;key:X")
            assertEquals(1, barIcons())
            start.play("key:F2;key:ENTER;wait:1000")
            assertEquals(0, barIcons())

            // a tap and a double tap reach the host through the engine
            start.play("tap:100,130;wait:1000")
            assertTrue(start.screen().toString(), "Clicked: row 4, column 7" in start.screen())
            start.play("tap:100,130,2;wait:1000")
            assertTrue(start.screen().toString(), "Double-clicked: row 4, column 7" in start.screen())

            // the host turns scanning off (profile event 12) and on again (11)
            start.play("text:@profile|12;key:ENTER;wait:1000;scan:555;wait:1500")
            assertTrue(start.screen().toString(), "Event sent: profile|12" in start.screen())
            start.play("text:@profile|11;key:ENTER;wait:1000;scan:666;wait:1500")
            typed("666")

            // a process failure the host reports (profile event 4) shows the process error; the session goes on
            start.play("text:@profile|4;key:ENTER;wait:1000")
            assertEquals("Process error", start.message())
            start.play("click:OK;wait:500")

            // a font applied from the font popup
            start.play("click:#actionbar_button_menu;menu:Test modify font;wait:500;row:0;click:Apply;wait:1000")
            assertEquals("default", start.terminal()!!.fontName)
            start.play("click:#actionbar_button_menu;menu:Test modify font;wait:500;row:1;click:Apply;wait:1000")
            assertEquals("lucidaconsole.ttf", start.terminal()!!.fontName)

            // capture on and off: the icon shows it and the engine writes what the host sends
            start.play("hold:#actionbar_button_menu;menu:Test capture;wait:500")
            assertTrue(start.byId("actionbar_button_recording_mode") != null)
            start.play("key:7;key:ENTER;wait:1000;hold:#actionbar_button_menu;menu:Test capture;wait:500")
            assertNull(start.byId("actionbar_button_recording_mode"))
            val capture = File(Environment.getExternalStorageDirectory(), "ZalbeVel/Application/orders_capture.log").readText()
            assertTrue(capture, "You typed: 7" in capture)

            // the host ends the session: OK connects it again
            start.play("text:logout;key:ENTER;wait:1500")
            assertTrue(start.message(), start.message()!!.startsWith("Connection closed by host"))
            start.play("click:OK;wait:2000;key:8;key:ENTER;wait:1000")
            typed("8")

            // the process picker shows each process with its host and switches to Stock
            start.play("click:#actionbar_button_menu;menu:Process list;wait:2000")
            assertTrue(start.shows("Orders (Stand-in host)") && start.shows("Stock (Stand-in host)"))
            start.play("click:Stock (Stand-in host);wait:3000;key:9;key:ENTER;wait:1000")
            typed("9")

            // Disconnect all closes the window: the profile's processes load again, behind the licence check
            start.play("click:#actionbar_button_menu;menu:Disconnect all;wait:500;click:OK;wait:3000")
            assertTrue(start.shows("Continue demo mode") && start.terminal() == null)
            start.play("click:Continue demo mode;wait:3000")
            assertTrue(start.shows("Orders"))
        } finally {
            start.end()
        }
    }
}
