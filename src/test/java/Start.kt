import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import com.zalbevel.emulator.custom_views.TerminalView
import fr.daltevio.libraries.licensing.SecurePreferences
import stubs.companion.DataWedgeStandIn
import stubs.companion.DeviceManagerStandIn
import stubs.host.TerminalHost
import stubs.keystore.AndroidKeyStoreStandIn
import stubs.licence.LicenceServerStandIn
import java.io.File

/**
 * The start: plays Android's part for the app. It lays example/ where the app reads its configuration, starts the
 * stand-ins, starts the manifest's launcher activity, follows the activities the app starts, and after each step
 * prints the top screen's view tree and writes target/screens/NN-<activity>.png.
 * Steps (-Dsteps, ';'-separated): click:<text>  key:<KEYCODE name, e.g. ENTER>  text:<typed into the focused field>
 * back  wait:<ms>  shot.   Run: mvn -B test -Dtest=Start -Dsteps="wait:3000;shot"
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")   // a 640 x 940 px screen, so the terminal's text can be read in the shots
class Start {
    private val stack = ArrayList<ActivityController<out Activity>>()
    private var shots = 0
    private val callers = HashMap<Activity, Pair<Activity, Intent>>()

    @Test fun start() = run(System.getProperty("steps") ?: "")

    private lateinit var host: TerminalHost
    private lateinit var licence: LicenceServerStandIn

    /** Starts the app on the stand-ins, plays the steps, then stops the stand-ins. */
    fun run(steps: String) {
        begin()
        try {
            play(steps)
        } finally {
            end()
        }
    }

    /** Lays out the example, starts the stand-ins, then the launcher activity. */
    fun begin() {
        val app = RuntimeEnvironment.getApplication()
        println("application: ${app.javaClass.name}")
        File("example").copyRecursively(Environment.getExternalStorageDirectory(), overwrite = true)
        host = TerminalHost(2323).apply { start() }   // the example's hosts point at 127.0.0.1:2323
        AndroidKeyStoreStandIn.install()
        licence = LicenceServerStandIn(LicenceServerStandIn.PORT).apply { start() }   // refuses every licence request
        // the licensing-server setting, in the secure store that TnxApplication hands to PreferencesStore
        SecurePreferences.SecurePref.getSecurePreferences(app)!!.edit().putString("sjbbfisses", licence.url).apply()
        DataWedgeStandIn.register(app)
        // the device-manager app is installed and answers with the licensing server's URL
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.daltevio.hcm" })
        DeviceManagerStandIn.register(app, licence.url)
        // the user answers the permission prompts with "allow"
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        // Android creates a bound service of the app and hands its binder to the connection
        for (name in listOf("fr.daltevio.libraries.scanner.ScannerManagerService", "com.zalbevel.emulator.service.ZalbeVelService")) {
            @Suppress("UNCHECKED_CAST") val cls = Class.forName(name) as Class<android.app.Service>
            val intent = Intent(app, cls)
            val binder = Robolectric.buildService(cls, intent).create().get().onBind(intent)
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, cls), binder)
        }
        follow(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        settle(500)
        show()
    }

    fun end() {
        host.close()
        licence.stop()
        DataWedgeStandIn.unregister()
    }

    fun play(steps: String) {
        for (step in steps.split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
            println("== step $step")
            val (word, arg) = step.split(':', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            val activity = top() ?: break
            when (word) {
                "click" -> (dialog()?.let { d -> find(d.window!!.decorView) { (it as? TextView)?.text?.toString() == arg } }
                    ?: find(activity.window.decorView) { (it as? TextView)?.text?.toString() == arg })?.let { v ->
                    // a row of a list is clicked through its list, as a touch would
                    val row = generateSequence(v) { it.parent as? View }.firstOrNull { it.parent is AdapterView<*> }
                    val list = row?.parent as? AdapterView<*>
                    if (list != null) list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)))
                    else v.performClick()
                } ?: println("no view shows \"$arg\"")
                "key" -> KeyEvent.keyCodeFromString("KEYCODE_$arg").let {
                    activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, it))
                    activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, it))
                }
                // a scanner app's read, broadcast as the example's Picking profile expects it
                "scan" -> DataWedgeStandIn.sendIntentScan(activity, "com.zalbevel.example.SCAN", null, "barcode", arg, "symbology", "EAN-13")
                "text" -> ((dialog()?.currentFocus ?: activity.currentFocus) as? EditText)?.append(arg)
                    ?: KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(arg.toCharArray())
                        .forEach { activity.dispatchKeyEvent(it) }
                "back" -> activity.onBackPressed()
                "wait" -> settle(arg.toLong())
                "shot" -> {}
                else -> println("unknown step $word")
            }
            settle(300)
            show()
        }
    }

    /** Lets the looper and time run, starting each activity the app asked for and dropping finished ones. */
    private fun settle(ms: Long) {
        var left = ms
        do {
            val slice = minOf(left, 100L)
            Thread.sleep(slice)   // the app's worker threads and the stand-ins run in real time
            ShadowLooper.idleMainLooper(slice, java.util.concurrent.TimeUnit.MILLISECONDS)
            left -= slice
            val app = shadowOf(RuntimeEnvironment.getApplication())
            while (true) {
                val parent = stack.lastOrNull()?.get()
                val forResult = parent?.let { shadowOf(it).nextStartedActivityForResult }
                val next = forResult?.intent?.also { shadowOf(parent).nextStartedActivity }
                    ?: parent?.let { shadowOf(it).nextStartedActivity } ?: app.nextStartedActivity ?: break
                follow(next)
                if (forResult != null) stack.lastOrNull()?.let { callers[it.get()] = parent to forResult.intent }
            }
            for (done in stack.filter { it.get().isFinishing }) {
                val activity = done.get()
                println("finished: ${activity.javaClass.name}")
                stack.remove(done)
                done.pause().stop().destroy()
                // the result goes back to the activity that asked for it
                callers.remove(activity)?.let { (caller, request) ->
                    shadowOf(caller).receiveResult(request, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
                }
            }
        } while (left > 0)
    }

    private fun follow(intent: Intent) {
        val name = intent.component?.className ?: run { println("not followed (another app): $intent"); return }
        val cls = try { Class.forName(name) } catch (e: Throwable) {
            println("stopped: $name can't be loaded ($e)"); return
        }
        println("starting $name")
        @Suppress("UNCHECKED_CAST")
        stack.add(Robolectric.buildActivity(cls as Class<Activity>, intent).setup())
    }

    private fun top(): Activity? = stack.lastOrNull()?.get()

    private fun show() {
        val activity = top() ?: run { println("no activity on screen"); return }
        val root = activity.window.decorView
        println("screen: ${activity.javaClass.name}")
        printTree(root, "  ")
        dialog()?.let { println("dialog:"); printTree(it.window!!.decorView, "  ") }
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/screens/%02d-%s.png".format(++shots, activity.javaClass.simpleName))
            file.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("wrote $file")
        }
    }

    /** The terminal's screen lines in the top activity. */
    fun screen(): List<String> = top()?.let { a -> (find(a.window.decorView) { it is TerminalView } as? TerminalView) }
        ?.let { v -> String(v.screenChars).chunked(v.columns).map { it.trimEnd() } } ?: emptyList()

    /** The message of the dialog on screen. */
    fun message(): String? = dialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    private fun dialog(): android.app.Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun find(v: View, match: (View) -> Boolean): View? {
        if (v.isShown && match(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), match)?.let { return it }
        return null
    }

    private fun printTree(v: View, indent: String) {
        if (v.visibility != View.VISIBLE) return
        val id = if (v.id == View.NO_ID) "" else " #" + runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault("${v.id}")
        val text = (v as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        println("$indent${v.javaClass.simpleName}$id$text")
        // the terminal's screen, as the engine handed it, line by line
        if (v is TerminalView) String(v.screenChars).chunked(v.columns).map { it.trimEnd() }.filter { it.isNotEmpty() }.forEach { println("$indent  | $it") }
        if (v is ViewGroup) for (i in 0 until v.childCount) printTree(v.getChildAt(i), "$indent  ")
    }
}
