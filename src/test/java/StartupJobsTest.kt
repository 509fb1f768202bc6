import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Run from the start once: the provisioning script stages a configuration ZIP that start-up imports, so the profile
 * list shows the ZIP's profiles; the exit password an EMM set is asked for; an external shutdown on the profile list
 * stops the app's service.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi", shadows = [WebViewPart::class])
class StartupJobsTest {
    private val start = Start()

    @Test fun stagedZipImportedRestrictionAskedShutdownStopsService() {
        start.begin { Device.lay("provisioning"); Device.restrict("managed.properties") }
        try {
            start.play("wait:3000")
            assertEquals("the script's dialog", "Configuration staged: Warehouse", start.message())
            start.play("click:OK;wait:3000")
            assertTrue("the ZIP's profiles", start.shows("Inventory") && start.shows("Receiving"))
            assertFalse("the example's profiles are replaced", start.shows("Picking"))
            start.play("click:Inventory;wait:5000;click:Continue demo mode;wait:3000;click:Counting;wait:3000;key:4;key:2;key:ENTER;wait:2000")
            assertTrue("a host session of the ZIP's process: ${start.screen()}", "You typed: 42" in start.screen())
            start.play("click:#actionbar_button_menu;menu:Disconnect all;wait:500;click:OK;wait:3000;back;wait:2000")

            start.play("back;click:Exit;wait:500")
            assertTrue("the exit password the EMM set is asked for", start.shows("Enter password"))

            start.play("click:Cancel;click:Back;wait:1000")
            assertTrue(start.shows("Receiving"))
            val service = "com.zalbevel.emulator.service.ZalbeVelService"
            assertTrue(service in start.services())
            start.play("broadcast:com.zalbevel.emulator.external.SHUTDOWN;wait:1000")
            assertFalse("the service stops", service in start.services())
        } finally {
            start.end()
        }
    }
}
