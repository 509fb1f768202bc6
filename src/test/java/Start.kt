import android.app.Activity
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.BatteryManager
import android.os.Environment
import android.os.SystemClock
import android.view.Gravity
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.webkit.WebView
import android.widget.AbsSpinner
import android.widget.AdapterView
import android.widget.EditText
import android.widget.PopupMenu
import com.android.internal.view.menu.MenuPopupHelper
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadow.api.Shadow
import org.htmlunit.WebClient
import org.htmlunit.html.HtmlPage
import com.zalbevel.emulator.custom_views.TerminalView
import fr.daltevio.libraries.licensing.SecurePreferences
import stubs.companion.BarScannerStandIn
import stubs.companion.BeaconStandIn
import stubs.companion.BluetoothPairingStandIn
import stubs.companion.DataWedgeStandIn
import stubs.companion.DeviceManagerStandIn
import stubs.companion.VocalEngineStandIn
import stubs.host.TerminalHost
import stubs.keystore.AndroidKeyStoreStandIn
import stubs.licence.LicenceServerStandIn
import java.io.File

/**
 * The start: plays Android's part for the app. It lays example/ where the app reads its configuration, starts the
 * stand-ins, starts the manifest's launcher activity, follows the activities and services the app starts with the
 * lifecycle Android gives them (a covered activity is paused and stopped, and resumed when the one above finishes),
 * and after each step prints the screen (the top activity, its open windows, the popup menu, new toasts) and writes
 * target/screens/NN-<activity>.png. The steps are listed in the README.
 * Run: mvn -B test -Dtest=Start -Dsteps="wait:3000;shot"
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi", shadows = [WebViewPart::class])   // a 640 x 940 px screen, so the terminal's text can be read in the shots
class Start {
    private val stack = ArrayList<ActivityController<out Activity>>()
    private val paused = HashSet<Activity>()
    private val stopped = HashSet<Activity>()
    private val services = HashMap<String, ServiceController<out Service>>()
    private var startId = 0
    private var shots = 0
    private var toasts = 0
    private val callers = HashMap<Activity, Pair<Activity, Intent>>()
    private val browsers = ArrayList<WebClient>()

    @Test fun start() = run(System.getProperty("steps") ?: "")

    private lateinit var host: TerminalHost
    private lateinit var licence: LicenceServerStandIn
    private lateinit var net: NetServers

    /** Starts the app on the stand-ins, plays the steps, then stops the stand-ins. */
    fun run(steps: String) {
        begin()
        try {
            play(steps)
        } finally {
            end()
        }
    }

    /** Lays out the example and what prepare lays on the device (Device), starts the stand-ins, then the launcher activity. */
    fun begin(prepare: () -> Unit = Device::prepare) {
        val app = RuntimeEnvironment.getApplication()
        println("application: ${app.javaClass.name}")
        // example/startup holds what the start-up jobs lay only when asked
        File("example").listFiles()!!.filter { it.name != "startup" }.forEach { it.copyRecursively(File(Environment.getExternalStorageDirectory(), it.name), overwrite = true) }
        // the configuration's jQuery, which the widget pages load from the Application folder: the served package's
        File(Environment.getExternalStorageDirectory(), "ZalbeVel/Application/jquery.slim.min.js")
            .writeBytes(javaClass.getResource("/META-INF/resources/webjars/jquery/3.7.1/jquery.slim.min.js")!!.readBytes())
        prepare()
        Device.begin()
        host = TerminalHost(2323).apply { start() }   // the example's hosts point at 127.0.0.1:2323
        net = NetServers(2323).apply { start(app) }   // TLS, SSH/SFTP and FTP servers, the intents' companion app
        AndroidKeyStoreStandIn.install()
        licence = LicenceServerStandIn(LicenceServerStandIn.PORT).apply { start() }   // refuses every licence request
        // the licensing-server setting, in the secure store that TnxApplication hands to PreferencesStore
        SecurePreferences.SecurePref.getSecurePreferences(app)!!.edit().putString("sjbbfisses", licence.url).apply()
        DataWedgeStandIn.register(app)
        // the device-manager app is installed and answers with the device's serial and the licensing server's URL
        ShadowBuild.setSerial("ZV2024000137")
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.daltevio.hcm" })
        DeviceManagerStandIn.register(app, licence.url)
        // the battery's state, which Android keeps as a sticky broadcast
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
            .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING))
        // the WiFi network the device is on (-Dwifi names another; the step wifi: changes it)
        Device.wifi(System.getProperty("wifi") ?: "Warehouse,-58,127.0.0.21,72,2437")
        // the companion apps the jobs wait for, installed (version, launcher activity) and answering the app
        val vocal = VocalEngineStandIn(app)
        val beacon = BeaconStandIn(app)
        pairing = BluetoothPairingStandIn(app)
        sdkScanner = BarScannerStandIn(app)
        companionReceivers = listOf(pairing, vocal, beacon, sdkScanner)
        install(BluetoothPairingStandIn.PACKAGE, 20, "MainActivity", {})   // started silently: nothing to show
        // a version name whose fourth part ends in 5: the SDK scanner app drives the readers the profile names
        install(BarScannerStandIn.PACKAGE, 315, "StartServiceActivity", sdkScanner::launch, "3.1.0.15")
        install(VocalEngineStandIn.PACKAGE, 10, "CalibrateActivity", vocal::launch)
        install(BeaconStandIn.PACKAGE, 1, "StartServiceActivity", beacon::launch)
        // the user answers the permission prompts with "allow"
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        // Android creates a bound service of the app and hands its binder to the connection
        for (name in listOf("fr.daltevio.libraries.scanner.ScannerManagerService", "com.zalbevel.emulator.service.ZalbeVelService")) {
            @Suppress("UNCHECKED_CAST") val cls = Class.forName(name) as Class<Service>
            val intent = Intent(app, cls)
            val controller = Robolectric.buildService(cls, intent).create()
            services[name] = controller
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, cls), controller.get().onBind(intent))
        }
        follow(launcher())
        settle(500)
        show()
    }

    fun end() {
        browsers.forEach { it.close() }
        Device.end()
        host.close()
        net.stop()
        licence.stop()
        DataWedgeStandIn.unregister()
        companionReceivers.forEach { RuntimeEnvironment.getApplication().unregisterReceiver(it) }
    }

    private var companionReceivers = emptyList<BroadcastReceiver>()
    private lateinit var pairing: BluetoothPairingStandIn
    private lateinit var sdkScanner: BarScannerStandIn
    /** Each companion app's stand-in, by package: it plays the activity the app starts there. */
    private val companions = HashMap<String, (Intent) -> Unit>()

    /** Installs another app with its launcher activity, which its stand-in plays. */
    private fun install(pkg: String, version: Int, activity: String, launch: (Intent) -> Unit, name: String? = null) {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        pm.installPackage(PackageInfo().apply { packageName = pkg; longVersionCode = version.toLong(); versionName = name })
        val component = ComponentName(pkg, "$pkg.$activity")
        pm.addActivityIfNotPresent(component)
        pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        companions[pkg] = launch
    }

    private fun launcher() = RuntimeEnvironment.getApplication().let { it.packageManager.getLaunchIntentForPackage(it.packageName)!! }

    fun play(steps: String) {
        for (step in steps.split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
            if (Device.ended != null) break
            println("== step $step")
            val (word, arg) = step.split(':', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            // with no activity on screen the process goes on: time passes, files and broadcasts come
            val activity = top() ?: if (word in listOf("wait", "file", "sent", "lay", "broadcast", "wifi")) null else break
            when (word) {
                "click" -> (if (arg.startsWith("#")) byId(arg.substring(1)) else find { (it as? TextView)?.text?.toString() == arg })?.let { v ->
                    // a row of a list is clicked through its list, as a touch would (a clickable view in it takes its own click)
                    val row = generateSequence(v) { it.parent as? View }.firstOrNull { it.parent is AdapterView<*> }
                    val list = row?.parent as? AdapterView<*>
                    if (list != null && !v.isClickable) list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)))
                    // as a touch would, the press goes to the clickable view under the text (a settings row)
                    else (generateSequence(v) { it.parent as? View }.firstOrNull { it.isClickable } ?: v).performClick()
                } ?: run { if (webPage()?.click(arg) != true) println("no view shows \"$arg\"") }   // else a page's button
                "hold" -> byId(arg.removePrefix("#"))?.let { press(it, it.width / 2f, it.height / 2f, 2000) } ?: println("no view #$arg")
                "tap" -> (find { it is TerminalView })?.let { v ->
                    // tap:x,y or tap:x,y,2 (a double tap)
                    val at = arg.split(',').map { it.trim().toFloat() }
                    repeat(at.getOrElse(2) { 1f }.toInt()) { press(v, at[0], at[1], 60) }
                } ?: println("no terminal view")
                "row" -> (find { it is AdapterView<*> && it.count > arg.toInt() } as? AdapterView<*>)?.let { list ->
                    val n = arg.toInt()
                    // a spinner's row is chosen, a list's row clicked
                    if (list is AbsSpinner) list.setSelection(n)
                    else list.performItemClick(list.getChildAt(n - list.firstVisiblePosition), n, list.getItemIdAtPosition(n))
                } ?: println("no list with row $arg")
                "menu" -> popupMenu()?.let { popup ->
                    val item = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.firstOrNull { it.title?.toString() == arg && it.isVisible }
                    when {
                        item == null -> println("no menu item \"$arg\"")
                        !item.isEnabled -> println("menu item \"$arg\" is disabled")
                        else -> { popup.dismiss(); shadowOf(popup).onMenuItemClickListener?.onMenuItemClick(item) }
                    }
                } ?: println("no popup menu open")
                "key" -> {
                    // NAME/<scan code> is a hardware key (device 1, or the device after '@') with its scan code
                    val name = arg.substringBefore('+').substringBefore('/')
                    val scan = arg.substringBefore('+').substringAfter('/', "").split('@')
                    val device = scan.getOrNull(1)?.toInt() ?: if (scan[0].isEmpty()) KeyCharacterMap.VIRTUAL_KEYBOARD else 1
                    val modifier = when (arg.substringAfter('+', "")) {
                        "CTRL" -> KeyEvent.KEYCODE_CTRL_LEFT to (KeyEvent.META_CTRL_ON or KeyEvent.META_CTRL_LEFT_ON)
                        "ALT" -> KeyEvent.KEYCODE_ALT_LEFT to (KeyEvent.META_ALT_ON or KeyEvent.META_ALT_LEFT_ON)
                        else -> null
                    }
                    val now = SystemClock.uptimeMillis()
                    fun key(action: Int, code: Int, meta: Int) =
                        dispatchKey(KeyEvent(now, now, action, code, 0, meta, device, scan[0].toIntOrNull() ?: 0))
                    modifier?.let { key(KeyEvent.ACTION_DOWN, it.first, it.second) }
                    val code = KeyEvent.keyCodeFromString("KEYCODE_$name")
                    key(KeyEvent.ACTION_DOWN, code, modifier?.second ?: 0)
                    key(KeyEvent.ACTION_UP, code, modifier?.second ?: 0)
                    modifier?.let { key(KeyEvent.ACTION_UP, it.first, 0) }
                }
                // a scanner app's reads (one, or several at once split by '|'), broadcast as the example's Picking profile expects
                // them; @sdk reads on the SDK scanner app's reader, @spp on the scanner the pairing app paired
                "scan" -> arg.substringBeforeLast('@').split('|').forEach {
                    when (arg.substringAfterLast('@', "")) {
                        "sdk" -> if (!sdkScanner.read(it)) println("the SDK scanner app has no reader connected and scanning")
                        "spp" -> if (!pairing.read(it)) println("the pairing app has paired no SPP scanner")
                        else -> DataWedgeStandIn.sendIntentScan(activity!!, "com.zalbevel.example.SCAN", null, "barcode", it, "symbology", "EAN-13")
                    }
                }
                "text" -> if (arg.startsWith("#")) {
                    (byId(arg.substring(1).substringBefore('=')) as? EditText)?.apply { requestFocus(); setText(arg.substringAfter('=')) }
                        ?: println("no field $arg")
                } else ((dialog()?.currentFocus ?: activity?.currentFocus) as? EditText)?.append(arg)
                    ?: KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(arg.toCharArray())
                        .forEach { dispatchKey(it) }
                "broadcast" -> RuntimeEnvironment.getApplication().sendBroadcast(Intent(arg.substringBefore('|')).apply {
                    for (extra in arg.split('|').drop(1)) {
                        val (key, value) = extra.split('=', limit = 2)
                        when {
                            value.startsWith("int:") -> putExtra(key, value.substring(4).toInt())
                            value.startsWith("bool:") -> putExtra(key, value.substring(5).toBoolean())
                            else -> putExtra(key, value)
                        }
                    }
                })
                "file" -> File(Environment.getExternalStorageDirectory(), arg).let { f ->
                    if (f.isFile) { println("file $arg:"); f.readLines().forEach { println("  $it") } } else println("no file $arg")
                }
                "lay" -> Device.lay(arg)
                "wifi" -> Device.wifi(arg)
                "sent" -> Device.sent(arg)
                "relaunch" -> follow(launcher().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                // another device's browser opens the URL and stays on the page (its scripts go on)
                "browse" -> WebClient().also { it.webConnection = JdkConnection(); it.options.isThrowExceptionOnFailingStatusCode = false; browsers.add(it) }
                    .getPage<org.htmlunit.Page>(arg).let { p ->
                    settle(1000)
                    println("browser: $arg (${p.webResponse.statusCode})")
                    ((p as? HtmlPage)?.asNormalizedText() ?: p.webResponse.contentAsString).lines().forEach { println("  | $it") }
                }
                "back" -> for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) dispatchKey(KeyEvent(action, KeyEvent.KEYCODE_BACK))
                "wait" -> settle(arg.toLong())
                "shot" -> {}
                else -> println("unknown step $word")
            }
            settle(300)
            show()
        }
    }

    /** A key goes to the focused window: an open dialog or popup that takes focus, else the top activity. */
    private fun dispatchKey(e: KeyEvent) = windows().firstOrNull {
        (it.layoutParams as WindowManager.LayoutParams).flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE == 0
    }?.dispatchKeyEvent(e) ?: top()?.dispatchKeyEvent(e)

    /** A finger on the view at (x, y) of the view for ms milliseconds, dispatched through its window. */
    private fun press(v: View, x: Float, y: Float, ms: Long) {
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        val down = SystemClock.uptimeMillis()
        fun touch(action: Int) = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + x, at[1] + y, 0).let { e ->
            top()?.takeIf { it.window.decorView == v.rootView }?.dispatchTouchEvent(e) ?: v.rootView.dispatchTouchEvent(e)
            e.recycle()
        }
        touch(MotionEvent.ACTION_DOWN)
        settle(ms)
        touch(MotionEvent.ACTION_UP)
    }

    /** Lets the looper and time run, starting each activity and service the app asked for and ending finished ones. */
    private fun settle(ms: Long) {
        var left = ms
        do {
            val slice = minOf(left, 100L)
            Thread.sleep(slice)   // the app's worker threads and the stand-ins run in real time
            try { ShadowLooper.idleMainLooper(slice, java.util.concurrent.TimeUnit.MILLISECONDS) } catch (e: RuntimeException) { if (Device.ended == null) throw e }
            if (Device.ended != null) return
            left -= slice
            val app = shadowOf(RuntimeEnvironment.getApplication())
            while (true) {
                val parent = stack.lastOrNull()?.get()
                val forResult = parent?.let { shadowOf(it).nextStartedActivityForResult }
                val next = forResult?.intent?.also { shadowOf(parent).nextStartedActivity }
                    ?: parent?.let { shadowOf(it).nextStartedActivity } ?: app.nextStartedActivity ?: break
                val below = stack.lastOrNull()
                follow(next)
                // a result goes back from the activity this started (none when another app's stand-in took it)
                if (forResult != null) stack.lastOrNull()?.takeIf { it !== below }?.let { callers[it.get()] = parent to forResult.intent }
            }
            finishDone()
            generateSequence { app.nextStartedService }.toList().forEach { startService(it) }
            generateSequence { app.nextStoppedService }.toList().forEach { stopService(serviceName(it)) }
            services.keys.filter { shadowOf(services[it]!!.get()).isStoppedBySelf }.forEach { stopService(it) }
        } while (left > 0)
    }

    /** Ends the finished activities: each is paused, the activity now on top comes up (its result arrives before it resumes), then each is stopped and destroyed. */
    private fun finishDone() {
        val done = stack.filter { it.get().isFinishing }.reversed()
        if (done.isEmpty()) return
        stack.removeAll(done)
        val results = done.mapNotNull { c ->
            val activity = c.get()
            println("finished: ${activity.javaClass.name}")
            if (paused.add(activity)) c.pause()
            callers.remove(activity)?.let { (caller, request) ->
                { shadowOf(caller).receiveResult(request, shadowOf(activity).resultCode, shadowOf(activity).resultIntent) }
            }
        }
        stack.lastOrNull()?.let { bringUp(it) { results.forEach { it() } } } ?: results.forEach { it() }
        for (c in done) {
            if (stopped.add(c.get())) c.stop()
            c.destroy()
            paused.remove(c.get()); stopped.remove(c.get())
        }
    }

    private fun bringUp(c: ActivityController<out Activity>, beforeResume: () -> Unit = {}) {
        if (stopped.remove(c.get())) c.restart()
        beforeResume()
        if (paused.remove(c.get())) c.resume().topActivityResumed(true)
    }

    /** The activity the intent names starts on top (or, with REORDER_TO_FRONT, the one already there comes up); the one it covers pauses, and stops unless the new one is translucent. */
    private fun follow(intent: Intent) {
        val name = intent.component?.className ?: run { println("not followed (another app): $intent"); return }
        companions[intent.component!!.packageName]?.let { println("companion app started: $name"); it(intent); return }
        val cls = try { Class.forName(name) } catch (e: Throwable) {
            println("stopped: $name can't be loaded ($e)"); return
        }
        val below = stack.lastOrNull()
        val again = stack.lastOrNull { it.get().javaClass == cls }?.takeIf { intent.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT != 0 }
        if (again == below && again != null) { again.newIntent(intent); return }
        below?.get()?.let { if (paused.add(it)) below.pause() }
        val controller = if (again != null) {
            println("to front: $name")
            stack.remove(again)
            again.newIntent(intent).also { bringUp(it) }
        } else {
            println("starting $name")
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildActivity(cls as Class<Activity>, intent).setup()
        }
        stack.add(controller)
        val translucent = controller.get().theme.obtainStyledAttributes(intArrayOf(android.R.attr.windowIsTranslucent)).run { getBoolean(0, false).also { recycle() } }
        below?.get()?.let { if (!translucent && stopped.add(it)) below.stop() }
    }

    private fun serviceName(intent: Intent): String? = RuntimeEnvironment.getApplication().let { app ->
        (intent.component ?: app.packageManager.resolveService(intent, 0)?.serviceInfo?.let { ComponentName(it.packageName, it.name) })
            ?.takeIf { it.packageName == app.packageName }?.className
    }

    /** A started service of the app is created the first time, then gets each start command. */
    private fun startService(intent: Intent) {
        val name = serviceName(intent) ?: run { println("service not started (another app): $intent"); return }
        val controller = services.getOrPut(name) {
            println("creating service $name")
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create()
        }
        controller.withIntent(intent).startCommand(0, ++startId)
    }

    private fun stopService(name: String?) {
        services.remove(name ?: return)?.let { println("service stopped: $name"); it.destroy() }
    }

    private fun top(): Activity? = stack.lastOrNull()?.get()

    /** Whether a view on screen (an open window or the top activity) shows the text. */
    fun shows(text: String): Boolean = find { (it as? TextView)?.text?.toString() == text } != null

    /** The app's services that run now. */
    fun services(): Set<String> = services.keys.toSet()

    /** The open windows of the top activity (dialogs, popups), newest first. */
    @Suppress("UNCHECKED_CAST")
    private fun windows(): List<View> {
        val activity = top() ?: return emptyList()
        val views = WindowManagerGlobal::class.java.getDeclaredField("mViews").apply { isAccessible = true }
            .get(WindowManagerGlobal.getInstance()) as List<View>
        return views.filter { v ->
            v.isShown && (v.layoutParams as? WindowManager.LayoutParams)?.type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION &&
                generateSequence(v.context) { (it as? ContextWrapper)?.baseContext }.firstOrNull { it is Activity }.let { it == null || it == activity }
        }.reversed()
    }

    private fun show() {
        Device.ended?.let { println("the app's process has ended (exit status $it)"); return }
        val activity = top() ?: run { println("no activity on screen"); return }
        val root = activity.window.decorView
        println("screen: ${activity.javaClass.name}")
        printTree(root, "  ")
        val windows = windows()
        for (w in windows.reversed()) { println("window:"); printTree(w, "  ") }
        if (menu().isNotEmpty()) println("popup menu: " + menu().joinToString(" | "))
        shadowOf(RuntimeEnvironment.getApplication()).shownToasts.let { shown ->
            shown.drop(toasts).forEach { println("toast: " + ((it.view as? TextView)?.text ?: org.robolectric.shadows.ShadowToast.getTextOfLatestToast())) }
            toasts = shown.size
        }
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            root.draw(canvas)
            // each open window where its gravity and offsets put it
            for (w in windows.reversed().filter { it.width > 0 }) {
                val lp = w.layoutParams as WindowManager.LayoutParams
                val frame = Rect()
                Gravity.apply(if (lp.gravity == 0) Gravity.TOP or Gravity.START else lp.gravity, w.width, w.height, Rect(0, 0, root.width, root.height), lp.x, lp.y, frame)
                canvas.save(); canvas.translate(frame.left.toFloat(), frame.top.toFloat()); w.draw(canvas); canvas.restore()
            }
            val file = File("target/screens/%02d-%s.png".format(++shots, activity.javaClass.simpleName))
            file.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("wrote $file")
        }
    }

    /** The terminal's screen lines in the top activity. */
    fun screen(): List<String> = terminal()?.let { v -> String(v.screenChars).chunked(v.columns).map { it.trimEnd() } } ?: emptyList()

    /** The terminal view on screen in the top activity. */
    fun terminal(): TerminalView? = top()?.let { a -> find(a.window.decorView) { it is TerminalView } as? TerminalView }

    /** The items of the popup menu on screen. */
    fun menu(): List<String> = popupMenu()?.menu?.let { menu ->
        (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.title.toString() + if (it.isEnabled) "" else " (disabled)" }
    } ?: emptyList()

    /** The latest popup menu while its window shows (Back or a touch outside closes the window, not the menu). */
    private fun popupMenu(): PopupMenu? = ShadowPopupMenu.getLatestPopupMenu()?.takeIf {
        (PopupMenu::class.java.getDeclaredField("mPopup").apply { isAccessible = true }.get(it) as MenuPopupHelper).isShowing
    }

    /** The text of the view with that id name (open windows first), or null. */
    fun text(id: String): String? = (byId(id) as? TextView)?.text?.toString()

    /** The message of the dialog on screen. */
    fun message(): String? = dialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    private fun dialog(): android.app.Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** The first view that matches: in the open windows, newest first, then in the top activity. */
    private fun find(match: (View) -> Boolean): View? =
        (windows() + listOfNotNull(top()?.window?.decorView)).firstNotNullOfOrNull { find(it, match) }

    /** The web page on screen. */
    private fun webPage(): WebViewPart? = find { it is WebView && it.getGlobalVisibleRect(Rect()) }?.let { Shadow.extract<Any>(it) as? WebViewPart }

    /** The text of the web page on screen, or null. */
    fun page(): String? = webPage()?.text()

    /** The view shown with that id name: in the open windows, newest first, then in the top activity. */
    fun byId(name: String): View? = RuntimeEnvironment.getApplication().let { app ->
        val id = app.resources.getIdentifier(name, "id", app.packageName).takeIf { it != 0 } ?: app.resources.getIdentifier(name, "id", "android")
        find { it.id == id && id != 0 }
    }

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
        // a web page's text
        if (v is WebView) (Shadow.extract<Any>(v) as? WebViewPart)?.text()?.lines().orEmpty().filter { it.isNotBlank() }.forEach { println("$indent  | $it") }
        if (v is ViewGroup) for (i in 0 until v.childCount) printTree(v.getChildAt(i), "$indent  ")
    }
}
