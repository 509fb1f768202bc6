import android.content.Context
import org.apache.ftpserver.FtpServer
import org.apache.ftpserver.FtpServerFactory
import org.apache.ftpserver.listener.ListenerFactory
import org.apache.ftpserver.usermanager.impl.BaseUser
import org.apache.ftpserver.usermanager.impl.WritePermission
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory
import org.apache.sshd.server.Environment
import org.apache.sshd.server.ExitCallback
import org.apache.sshd.server.SshServer
import org.apache.sshd.server.channel.ChannelSession
import org.apache.sshd.server.command.Command
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider
import org.apache.sshd.sftp.server.SftpSubsystemFactory
import stubs.companion.CheckDigitStandIn
import stubs.net.TlsRelay
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.Socket
import kotlin.concurrent.thread

/**
 * What the network jobs of the example's Uplink profile reach, all on 127.0.0.1: the TLS stand-in before the
 * terminal host (2325 with the certificate in Security/SSL, 2326 with one no folder holds), an SSH server with
 * password login whose shell is the terminal host and which serves SFTP (Apache MINA sshd, 2327), an FTP server
 * (Apache FtpServer, 2328), and the check-digit app that host scripts send intents to.
 */
class NetServers(private val hostPort: Int) {
    private lateinit var relays: List<TlsRelay>
    private lateinit var ssh: SshServer
    private lateinit var ftp: FtpServer
    val sftpRoot = File("target/sftp-root")
    val ftpRoot = File("target/ftp-root")

    fun start(app: Context) {
        relays = listOf(2325 to "relay", 2326 to "other").map { (port, alias) ->
            TlsRelay(port, "stubs/net/tls-standin.p12", "standin".toCharArray(), alias, hostPort).apply { start() }
        }
        for (root in listOf(sftpRoot, ftpRoot)) { root.deleteRecursively(); root.mkdirs() }
        ssh = SshServer.setUpDefaultServer().apply {
            host = "127.0.0.1"
            port = 2327
            keyPairProvider = SimpleGeneratorHostKeyProvider(File("target/ssh-host-key").toPath())
            setPasswordAuthenticator { user, password, _ -> user == USER && password == PASSWORD }
            setShellFactory { HostShell(hostPort) }
            subsystemFactories = listOf(SftpSubsystemFactory())
            fileSystemFactory = VirtualFileSystemFactory(sftpRoot.absoluteFile.toPath())
            start()
        }
        ftp = FtpServerFactory().run {
            addListener("default", ListenerFactory().apply { serverAddress = "127.0.0.1"; port = 2328 }.createListener())
            userManager.save(BaseUser().apply {
                name = USER; password = PASSWORD; homeDirectory = ftpRoot.absolutePath; authorities = listOf(WritePermission())
            })
            createServer()
        }.apply { start() }
        CheckDigitStandIn.register(app)
    }

    fun stop() {
        relays.forEach { it.close() }
        ssh.stop(true)
        ftp.stop()
    }

    /** The SSH session's shell: the terminal host, over a TCP connection to it. */
    private class HostShell(private val hostPort: Int) : Command {
        private lateinit var input: InputStream
        private lateinit var output: OutputStream
        private var exit: ExitCallback? = null
        private var socket: Socket? = null

        override fun setInputStream(s: InputStream) { input = s }
        override fun setOutputStream(s: OutputStream) { output = s }
        override fun setErrorStream(s: OutputStream) {}
        override fun setExitCallback(callback: ExitCallback) { exit = callback }

        override fun start(channel: ChannelSession, env: Environment) {
            val host = Socket(InetAddress.getLoopbackAddress(), hostPort).also { socket = it }
            thread(isDaemon = true, name = "ssh-shell-in") { runCatching { input.copyTo(host.getOutputStream(), 512) }; host.close() }
            thread(isDaemon = true, name = "ssh-shell-out") {
                runCatching { host.getInputStream().let { i -> val b = ByteArray(4096); while (true) { val n = i.read(b); if (n < 0) break; output.write(b, 0, n); output.flush() } } }
                exit?.onExit(0)
            }
        }

        override fun destroy(channel: ChannelSession) { socket?.close() }
    }

    companion object {
        const val USER = "scanner"
        const val PASSWORD = "secret"
    }
}
