package app.sslproxy

import app.tunnel.SshProxyHandler
import com.daltevio.library.json.zalbevel.process.hosts.HostSSH
import config.HostConnection
import config.ProcessSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sslproxy.ProxyManager
import sslproxy.ProxyServer
import stubs.host.TerminalHost
import stubs.net.TlsRelay
import java.io.File
import java.net.Socket
import java.net.SocketTimeoutException
import java.security.KeyStore
import java.security.cert.CertificateFactory

/** The SSL proxy and the SSH tunnel as the service starts them, against the TLS stand-in before the terminal host. */
@RunWith(RobolectricTestRunner::class)
class SecureHostsTest {
    private val host = TerminalHost(0).apply { start() }
    private val errors = ArrayList<String>()
    private val listener = object : ProxyManager.Listener {
        override fun askFingerprint(fingerprint: String?) = false
        override fun onCertificateError(error: String?) { errors.add("certificate: $error") }
        override fun onError(errorMessage: String?) { errors.add("error: $errorMessage") }
    }

    @After fun stop() = host.close()

    private fun relay(alias: String) = TlsRelay(0, "stubs/net/tls-standin.p12", "standin".toCharArray(), alias, host.port).apply { start() }

    @Test fun aLineGoesThroughTheProxyToTheHostBehindTls() = relay("relay").use { relay ->
        // as ZalbeVelService.connectToHost does: the provider with the Security/SSL folder, then the entry of the session
        val provider = SslProxyProvider(null)
        provider.setCertificatesFolder("example/ZalbeVel/Security/SSL")
        val hc = HostConnection(ProcessSession(null, 7), 0).apply { host = "127.0.0.1"; port = relay.port; connectTimeout = 5000 }
        assertTrue(provider.canConnect(hc))
        val entry = provider.proxies.single { it.sessionId == 7 }
        Socket(entry.name, entry.port).use { engine ->
            engine.soTimeout = 200
            fun readUntil(text: String): String {
                val seen = StringBuilder()
                val end = System.currentTimeMillis() + 5000
                while (text !in seen && System.currentTimeMillis() < end) {
                    try { engine.getInputStream().read().takeIf { it >= 0 }?.let { seen.append(it.toChar()) } } catch (e: SocketTimeoutException) {}
                }
                return seen.toString()
            }
            assertTrue(readUntil("Enter item: ").contains("Enter item: "))
            engine.getOutputStream().write("42\r".toByteArray())
            assertTrue(readUntil("You typed: 42").contains("You typed: 42"))
        }
        provider.disconnect(7)
    }

    @Test fun aCertificateTheFolderLacksIsACertificateErrorAfterTheSystemStoreToo() = relay("other").use { relay ->
        val folder = KeyStore.getInstance(KeyStore.getDefaultType()).apply {
            load(null, null)
            setCertificateEntry("ca1", File("example/ZalbeVel/Security/SSL/tls-standin.pem").inputStream().use { CertificateFactory.getInstance("X.509").generateCertificate(it) })
        }
        val config = ProxyServer.ServerConfig().apply { keyStore = folder; listener = this@SecureHostsTest.listener; connectTimeout = 5000 }
        SslProxyHandler(config).proxyConnection(Socket(), "127.0.0.1", relay.port)
        assertEquals(1, errors.size)
        assertTrue(errors[0], errors[0].startsWith("certificate: ") && "CertPathValidatorException" in errors[0])
    }

    @Test fun publickeyWithoutTheKeyFileIsAnSshError() {
        val state = SshProxyHandler.ProxyState().apply {
            hostConfig = HostSSH().apply { on = true; username = "scanner"; preferredAuthentications = "publickey"; privateKey = "id_scanner" }
            listener = this@SecureHostsTest.listener
        }
        SshProxyHandler(state).proxyConnection(Socket(), "127.0.0.1", host.port)
        assertEquals(1, errors.size)
        assertTrue(errors[0], errors[0].startsWith("error: ") && "id_scanner" in errors[0])
    }
}
