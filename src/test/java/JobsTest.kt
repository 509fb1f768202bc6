import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The jobs run from the start as a user runs them, on the stand-ins (terminal host, licence server, scanner app).
 * One run of the app: its process-wide state makes a second start in the same test JVM a restart, not a start.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class JobsTest {
    private val start = Start()

    @Test fun licenceRefusedThenDemoSessionTakesTypedLinesAndScans() {
        start.begin()
        try {
            start.play("wait:3000;click:Picking;wait:5000;click:Hub one license registration;wait:1000")
            start.play("scan:12345678-1234-1234-1234-123456789012;wait:2000")
            assertEquals("contract registration", "NO_LICENSE_AVAILABLE", start.message())

            start.play("click:OK;click:Continue demo mode;wait:3000;click:Orders;wait:3000;key:4;key:2;key:ENTER;wait:1500")
            assertTrue("typed line: ${start.screen()}", "You typed: 42" in start.screen())

            start.play("scan:4006381333931;wait:1500")
            assertTrue("scan: ${start.screen()}", "You typed: 4006381333931" in start.screen())

            // the terminal window's own menu, not the profile list's
            start.play("click:#actionbar_button_menu")
            assertEquals("terminal menu", "Process list", start.menu().firstOrNull())
            assertTrue("terminal menu: ${start.menu()}", "Main" !in start.menu())
        } finally {
            start.end()
        }
    }
}
