import android.content.Context
import android.content.RestrictionEntry
import android.content.RestrictionsManager
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Environment
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowWifiInfo
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.io.PrintStream
import java.net.InetAddress
import java.security.Permission
import java.util.Properties
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The device's part in the start-up jobs, beside the app (README "Start-up jobs"): files laid on its storage from
 * example/startup, the managed configuration an EMM sets, its maker, its WiFi connection, the broadcasts the app sent to other apps, its log
 * buffer, and the end of the app's process (Android ends it when the app calls System.exit; the start then stops).
 */
object Device {
    class ProcessEnded(val status: Int) : SecurityException("the app's process ended with status $status")

    /** The app's exit status once its process has ended. */
    @Volatile var ended: Int? = null

    private val storage get() = Environment.getExternalStorageDirectory()

    /** What a start lays before the launch, as its properties name it: -Dlay=<folder>,..., -Drestrictions=<file>, -Dmaker=<name>. */
    fun prepare() {
        System.getProperty("lay")?.split(',')?.filter { it.isNotBlank() }?.forEach { lay(it.trim()) }
        System.getProperty("restrictions")?.let { restrict(it) }
        System.getProperty("maker")?.let { ShadowBuild.setManufacturer(it); println("device maker: $it") }
    }

    /** Lays example/startup/<name> over the emulated storage; a folder named *.zip is laid as a ZIP of what it holds. */
    fun lay(name: String) {
        val from = File("example/startup", name)
        if (from.isDirectory) from.listFiles()!!.forEach { copy(it, File(storage, it.name)) } else println("nothing to lay: $from")
    }

    private fun copy(from: File, to: File) {
        if (from.isDirectory && !from.name.endsWith(".zip")) return from.listFiles()!!.forEach { copy(it, File(to, it.name)) }
        to.parentFile.mkdirs()
        if (from.isDirectory) ZipOutputStream(to.outputStream()).use { zip ->
            from.walkTopDown().filter { it != from }.forEach { f ->
                zip.putNextEntry(ZipEntry(f.relativeTo(from).invariantSeparatorsPath + if (f.isDirectory) "/" else ""))
                if (f.isFile) f.inputStream().use { it.copyTo(zip) }
                zip.closeEntry()
            }
        } else from.copyTo(to, overwrite = true)
        println("laid ${to.relativeTo(storage)}")
    }

    /** An EMM sets the app's restrictions from example/startup/<file> (key=value), typed as the app's manifest declares each key. */
    fun restrict(file: String) {
        val app = RuntimeEnvironment.getApplication()
        val manager = app.getSystemService(Context.RESTRICTIONS_SERVICE) as RestrictionsManager
        val declared = manager.getManifestRestrictions(app.packageName).associateBy { it.key }
        val values = Properties().apply { File("example/startup", file).reader().use { load(it) } }
        val bundle = Bundle()
        for (key in values.stringPropertyNames().sorted()) {
            val value = values.getProperty(key)
            when (declared[key]?.type) {
                RestrictionEntry.TYPE_BOOLEAN -> bundle.putBoolean(key, value.toBoolean())
                RestrictionEntry.TYPE_INTEGER -> bundle.putInt(key, value.toInt())
                RestrictionEntry.TYPE_STRING, RestrictionEntry.TYPE_CHOICE -> bundle.putString(key, value)
                else -> { println("restriction $key refused: the app declares no such restriction"); continue }
            }
            println("restriction $key = $value")
        }
        shadowOf(manager).setApplicationRestrictions(bundle)
    }

    /**
     * The WiFi network the device is connected to, "<SSID>,<RSSI dBm>,<IP address>,<link speed Mbps>,<frequency MHz>"
     * (-Dwifi, the step wifi:), as WifiManager's connection info reports it.
     */
    fun wifi(spec: String) {
        val (ssid, rssi, ip, speed, frequency) = spec.split(',').map { it.trim() }
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).apply {
            setSSID(ssid); setRssi(rssi.toInt()); setInetAddress(InetAddress.getByName(ip))
            setLinkSpeed(speed.toInt()); setFrequency(frequency.toInt())
            setNetworkId(1); setSupplicantState(SupplicantState.COMPLETED)
        }
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager::class.java)).setConnectionInfo(info)
        println("wifi: $spec")
    }

    /** Prints the broadcasts the app has sent whose action starts with the prefix, with their extras. */
    fun sent(prefix: String) = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.filter { it.action?.startsWith(prefix) == true }
        .forEach { i -> println("sent ${i.action} " + (i.extras?.keySet()?.sorted()?.joinToString(" ") { "$it=${i.extras!!.get(it)}" } ?: "")) }

    private var shown: PrintStream? = null

    /**
     * While the app runs: its log lines also go to the device's log buffer ($LOGCAT_BUFFER, which the logcat stand-in
     * stubs/logcat dumps), and its System.exit ends its process.
     */
    fun begin() {
        shown = ShadowLog.stream
        System.getenv("LOGCAT_BUFFER")?.let { path ->
            val buffer = FileOutputStream(path)   // a fresh device: an empty buffer
            ShadowLog.stream = PrintStream(object : OutputStream() {
                override fun write(b: Int) { shown?.write(b); buffer.write(b) }
                override fun write(b: ByteArray, off: Int, len: Int) { shown?.write(b, off, len); buffer.write(b, off, len) }
            }, true)
        }
        System.setSecurityManager(object : SecurityManager() {
            override fun checkExit(status: Int) {
                ended = status
                throw ProcessEnded(status)
            }
            override fun checkPermission(perm: Permission) {}
            override fun checkPermission(perm: Permission, context: Any?) {}
        })
    }

    fun end() {
        System.setSecurityManager(null)
        ShadowLog.stream = shown
    }
}
