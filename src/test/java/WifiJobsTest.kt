import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The device's WiFi connection as the app reads it, run from the start once: Test > Test network and the terminal
 * window's WiFi popup show two states the device reports (the signal percentage from the RSSI), and a hidden network,
 * which reports no SSID, loses its SSID row.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class WifiJobsTest {
    private val start = Start()

    private fun rows(vararg texts: String) = texts.forEach { assertTrue(it, start.shows(it)) }

    @Test fun networkScreenAndPopupShowTheDevicesWifi() {
        start.begin()
        try {
            // the start's network: Warehouse, -58 dBm, 127.0.0.21, 72 Mbps, 2437 MHz
            start.play("wait:3000;click:#actionbar_button_menu;menu:Test;wait:1000;click:Test network;wait:1500")
            rows("92%", "127.0.0.21", "72", "2437", "-58", "\"Warehouse\"")
            start.play("wifi:Dock 4,-85,127.0.0.22,6,5180;wait:1500")
            rows("33%", "6", "5180", "-85", "\"Dock 4\"")
            start.play("wifi:,-100,127.0.0.23,1,2412;wait:1500")
            rows("0%", "-100")
            assertFalse("SSID row", start.shows("SSID"))

            start.play("wifi:Dock 4,-85,127.0.0.22,6,5180;wait:1500")
            rows("SSID")
            start.play("back;wait:500;click:Back;wait:500")
            start.play("click:Picking;wait:5000;click:Continue demo mode;wait:3000;click:Orders;wait:3000;click:#actionbar_button_wifi;wait:1500")
            rows("Signal strength: 33%\nSSID: \"Dock 4\"\nHostname: 127.0.0.21")
            start.play("wifi:Warehouse,-58,127.0.0.21,72,2437;wait:1500")
            rows("Signal strength: 92%\nSSID: \"Warehouse\"\nHostname: 127.0.0.21")
        } finally {
            start.end()
        }
    }
}
