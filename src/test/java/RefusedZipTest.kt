import android.os.Environment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** Run from the start once: a configuration ZIP without _tnx_application.jcf is refused and start-up stops. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi", shadows = [WebViewPart::class])
class RefusedZipTest {
    @Test fun zipWithoutApplicationFileRefused() {
        val start = Start()
        start.begin { Device.lay("refused") }
        try {
            start.play("wait:3000")
            assertEquals("ZIP import validate application", start.message())
            val storage = Environment.getExternalStorageDirectory()
            assertTrue("the installed profiles stay", File(storage, "ZalbeVel/Application/Profiles/Picking").isDirectory)
            assertTrue("the ZIP stays for a later start", File(storage, "ZalbeVel/_tnx_update_Broken.zip").isFile)
        } finally {
            start.end()
        }
    }
}
