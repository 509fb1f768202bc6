import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * B10 widgets and remote display, run from the start once: the terminal window's widget page (the test menu's
 * _testWeb/Picking.html, loaded without a base URL) takes the host's attribute and screen events, its Confirm reaches
 * the host through the page's bridge, and its Remote display serves the process's WidgetRemote page, whose web socket
 * message reaches the page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi", shadows = [WebViewPart::class])
class WidgetJobsTest {
    private val start = Start()

    @Test fun pageCallReachesHostAndRemoteDisplayServesItsPage() {
        start.begin()
        try {
            start.play("wait:3000;click:Picking;wait:5000;click:Continue demo mode;wait:3000;click:Orders;wait:3000")
            start.play("hold:#actionbar_button_menu;menu:Widget load test web 2;wait:3000")
            // the host sets the item, then shows the page with an event whose strings are null
            start.play("text:@widget|3|0|0|#item|{\"value\":\"A-12\"};key:ENTER;wait:1500;text:@widget|2|1|0|null|null;key:ENTER;wait:1500")
            assertTrue("page: ${start.page()}", start.page()?.contains("Item A-12") == true)

            start.play("click:Confirm;wait:1500")
            assertTrue("terminal: ${start.screen()}", "You typed: picked A-12" in start.screen())

            start.play("click:Remote display;wait:1500;browse:http://127.0.0.1:8080/;wait:1000")
            assertTrue("page: ${start.page()}", start.page()?.contains("Remote display: customer confirmed") == true)
        } finally {
            start.end()
        }
    }
}
