import android.os.Environment
import com.jcraft.jsch.JSch
import com.jcraft.jsch.KeyPair
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.util.Base64

/**
 * The network jobs of the example's Uplink profile run from the start: an SSH login with typed credentials, then
 * through that session the host's requests to the engine: FTP and SFTP uploads (net events) and an intent sent to
 * a companion app whose answer is handed back (profile events).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class NetJobsTest {
    private val start = Start()
    private val screen get() = start.screen().joinToString("")

    @Test fun sshLoginThenUploadsAndAnIntentRequestThroughIt() {
        start.begin()
        try {
            start.play("wait:3000;click:Uplink;wait:5000;click:Continue demo mode;wait:3000;click:Secure;wait:3000;click:SSH login;wait:2000")
            start.play("text:#username=scanner;text:#password=secret;click:OK;wait:4000")
            assertTrue("fingerprint: ${start.message()}", start.message()?.contains("fingerprint SHA256:") == true)
            start.play("click:OK;wait:4000;key:4;key:2;key:ENTER;wait:1500")
            assertTrue("SSH session: $screen", "You typed: 42" in screen)

            val orders = File("example/ZalbeVel/Application/Outbox/orders.txt").readText()
            val upload = """"Host":"127.0.0.1","Username":"scanner","Password":"secret","SourceName":"$/Outbox/orders.txt","DestName":"/in/orders/orders.txt","CreateDirsIfNotExist":true"""
            start.play("""text:@net|1|1|{"Protocol":"FTP","Port":2328,"Id":"orders",$upload};key:ENTER;wait:3000""")
            assertTrue("FTP: $screen", "Answer: net orders: OK" in screen)
            assertEquals(orders, File("target/ftp-root/in/orders/orders.txt").readText())

            // the host key accepted at the login is now known to the SFTP upload
            start.play("""text:@net|1|0|{"Protocol":"SFTP","Port":2327,$upload};key:ENTER;wait:3000""")
            assertTrue("SFTP: $screen", "Answer: net: OK" in screen)
            assertEquals(orders, File("target/sftp-root/in/orders/orders.txt").readText())

            start.play("""text:@profile|18|0|0|{"Action":"com.zalbevel.example.CHECKED"};key:ENTER;wait:1000""")
            start.play("""text:@profile|16|0|0|{"IntentType":"BROADCAST","Action":"com.zalbevel.example.CHECK_DIGIT","Extras":[{"Name":"code","Type":"STRING","Value":"400638133393"}],"ResponseAction":"com.zalbevel.example.CHECKED","Timeout":3000};key:ENTER;wait:3000""")
            assertTrue("intent: $screen", "Answer: intent: [{\"Name\":\"full\",\"Type\":\"string\",\"Value\":\"4006381333931\"}]" in screen)

            // the host key changes: the next login through the same host asks again instead of taking it
            val knownHosts = File(Environment.getExternalStorageDirectory(), "ZalbeVel/Security/SSH/known_hosts")
            val otherKey = Base64.getEncoder().encodeToString(KeyPair.genKeyPair(JSch(), KeyPair.ECDSA, 521).publicKeyBlob)
            knownHosts.writeText("[127.0.0.1]:2327 ecdsa-sha2-nistp521 $otherKey\n")
            start.play("text:logout;key:ENTER;wait:3000;click:OK;wait:3000;text:#username=scanner;text:#password=secret;click:OK;wait:4000")
            assertTrue("changed key: ${start.message()}", start.message()?.contains("fingerprint SHA256:") == true)
            start.play("click:OK;wait:4000;key:7;key:ENTER;wait:1500")
            assertTrue("SSH session again: $screen", "You typed: 7" in screen)
        } finally {
            start.end()
        }
    }
}
