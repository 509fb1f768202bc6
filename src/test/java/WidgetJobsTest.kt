import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Widgets and remote display, run from the start once: the terminal window's widget page (the test menu's
 * _testWeb/Picking.html, loaded without a base URL) takes the host's attribute and screen events, its Confirm reaches
 * the host through the page's bridge, the host gets the attributes it set, and its Remote display serves the process's
 * WidgetRemote page, whose web socket message reaches the page.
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

            // the host gets the item's value after each of two sets: the engine hands the page's answer back
            val get = "text:@widget|4|0|0|#item|[\"value\"];key:ENTER;wait:1500"
            start.play(get)
            assertTrue("terminal: ${start.screen()}", "Answer: widget: {\"value\":\"A-12\"}" in start.screen())
            start.play("text:@widget|3|0|0|#item|{\"value\":\"B-7\"};key:ENTER;wait:1500;$get")
            assertTrue("terminal: ${start.screen()}", "Answer: widget: {\"value\":\"B-7\"}" in start.screen())

            start.play("click:Remote display;wait:1500;browse:http://127.0.0.1:8080/;wait:1000")
            assertTrue("page: ${start.page()}", start.page()?.contains("Remote display: customer confirmed") == true)
        } finally {
            start.end()
        }
    }
}
