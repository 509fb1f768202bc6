package app.remotedisplay

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** The remote display's web server answers from its root folder (a process's WidgetRemote) and from nowhere else. */
@RunWith(RobolectricTestRunner::class)
class RemoteWebServerTest {
    @get:Rule val folder = TemporaryFolder()

    @Test fun servesItsRootOnly() {
        val root = folder.newFolder("WidgetRemote")
        File(root, "index.html").writeText("<p>remote</p>")
        File(root, "display.js").writeText("var shown = 0;")
        File(folder.root, "_tnx_process.jcf").writeText("{}")   // the process's settings, beside the root
        val server = RemoteWebServer(null, "127.0.0.1", root.path + "/", 0).apply { start(5000, true) }
        try {
            fun get(path: String) = (URL("http://127.0.0.1:${server.listeningPort}$path").openConnection() as HttpURLConnection)
                .let { it.responseCode to it.contentType }
            assertEquals("a folder answers with its index.html", 200 to "text/html", get("/"))
            assertEquals(200 to "application/javascript", get("/display.js"))
            assertEquals(404, get("/missing.html").first)
            assertEquals("a path out of the root", 404, get("/../_tnx_process.jcf").first)
        } finally {
            server.stop()
        }
    }
}
