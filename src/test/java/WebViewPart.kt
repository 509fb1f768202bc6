import android.os.Handler
import android.os.Looper
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebView
import org.mozilla.javascript.BaseFunction
import org.mozilla.javascript.Context
import org.mozilla.javascript.EcmaError
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeJSON
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.RhinoException
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.Undefined
import org.mozilla.javascript.WrappedException
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * The start's WebView: Robolectric's WebView runs no JavaScript, so this does a browser's part for the pages the app
 * loads. A page's scripts (inline, or src files beside a file: base) run with Rhino on a thread of the page's own, as a
 * WebView's renderer runs them, with a browser's globals (window, console, addEventListener for 'error' and 'load',
 * setTimeout/setInterval) and the objects the app added with addJavascriptInterface, of which only the
 * @JavascriptInterface methods show. evaluateJavascript and javascript: URLs run on the page and hand their result
 * (as JSON) back on the main thread; the WebViewClient hears the page start and finish, the WebChromeClient the console.
 * The start and its tests name it in their @Config(shadows).
 */
@Implements(WebView::class)
class WebViewPart : ShadowWebView() {
    @RealObject private lateinit var view: WebView
    private val objects = LinkedHashMap<String, Any>()
    private var page: Page? = null
    private val main = Handler(Looper.getMainLooper())

    @Implementation override fun addJavascriptInterface(obj: Any, name: String) {
        super.addJavascriptInterface(obj, name)
        objects[name] = obj
    }

    @Implementation override fun removeJavascriptInterface(name: String) {
        super.removeJavascriptInterface(name)
        objects.remove(name)
    }

    @Implementation override fun loadDataWithBaseURL(baseUrl: String?, data: String, mimeType: String?, encoding: String?, historyUrl: String?) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
        open(baseUrl, data, historyUrl ?: baseUrl ?: "about:blank")
    }

    @Implementation override fun loadData(data: String, mimeType: String?, encoding: String?) {
        super.loadData(data, mimeType, encoding)
        open(null, data, "about:blank")
    }

    @Implementation override fun loadUrl(url: String) = loadUrl(url, emptyMap())

    @Implementation override fun loadUrl(url: String, additionalHttpHeaders: Map<String, String>) {
        if (url.startsWith("javascript:")) { page?.evaluate(url.removePrefix("javascript:"), null); return }
        super.loadUrl(url, additionalHttpHeaders)
        val file = File(url.removePrefix("file://"))
        if (file.isFile) open(file.parent, file.readText(), url) else println("WebView: not loaded (no such page here): $url")
    }

    @Implementation override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        super.evaluateJavascript(script, callback)
        page?.evaluate(script, callback)
    }

    @Implementation override fun destroy() {
        super.destroy()
        page?.close()
        page = null
    }

    /** A new page replaces the one shown: its scripts run in order, then 'load', then the client hears it finished. */
    private fun open(base: String?, html: String, url: String) {
        page?.close()
        val p = Page(url)
        page = p
        main.post { webViewClient?.onPageStarted(view, url, null) }
        p.post { cx ->
            for (m in Regex("(?is)<script([^>]*)>(.*?)</script>").findAll(html)) {
                val src = Regex("(?i)src\\s*=\\s*[\"']([^\"']+)[\"']").find(m.groupValues[1])?.groupValues?.get(1)
                if (src != null) {
                    val file = File(base?.removePrefix("file://") ?: "", src)
                    if (file.isFile) p.run(cx, file.readText(), file.path, 1) else p.console(ConsoleMessage.MessageLevel.ERROR, "Failed to load $src", 0)
                } else {
                    val line = html.substring(0, m.groups[2]!!.range.first).count { it == '\n' } + 1
                    p.run(cx, m.groupValues[2], url, line)
                }
            }
            p.dispatch(cx, "load", cx.newObject(p.scope))
            main.post { webViewClient?.onPageFinished(view, url) }
        }
    }

    private inner class Page(val url: String) {
        private val thread = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "WebView page").apply { isDaemon = true } }
        private val listeners = HashMap<String, MutableList<Function>>()
        private val timers = HashMap<Int, ScheduledFuture<*>>()
        private var timerId = 0
        lateinit var scope: ScriptableObject

        init {
            post { cx ->
                scope = cx.initStandardObjects()
                scope.put("window", scope, scope)
                scope.put("console", scope, NativeObject().also { console ->
                    for ((name, level) in listOf("log" to ConsoleMessage.MessageLevel.LOG, "info" to ConsoleMessage.MessageLevel.LOG,
                            "debug" to ConsoleMessage.MessageLevel.DEBUG, "warn" to ConsoleMessage.MessageLevel.WARNING,
                            "error" to ConsoleMessage.MessageLevel.ERROR)) {
                        console.put(name, console, fn { args -> console(level, args.joinToString(" ") { Context.toString(it) }, line()) })
                    }
                })
                scope.put("addEventListener", scope, fn { args -> listeners.getOrPut(Context.toString(args[0])) { ArrayList() }.add(args[1] as Function) })
                scope.put("setTimeout", scope, fn { args -> timer(args, false) })
                scope.put("setInterval", scope, fn { args -> timer(args, true) })
                for (name in listOf("clearTimeout", "clearInterval")) scope.put(name, scope, fn { args -> timers.remove(Context.toNumber(args[0]).toInt())?.cancel(false) })
                for ((name, obj) in objects) scope.put(name, scope, bridge(obj))
            }
        }

        fun post(task: (Context) -> Unit) = thread.execute { inContext(task) }

        private fun inContext(task: (Context) -> Unit) {
            val cx = Context.enter()
            try {
                cx.languageVersion = Context.VERSION_ES6
                task(cx)
            } finally {
                Context.exit()
            }
        }

        /** Runs a script; an uncaught error goes to the page's 'error' listeners and to the console, as a browser reports it. */
        fun run(cx: Context, source: String, name: String, line: Int): Any? = try {
            cx.evaluateString(scope, source, name, line, null)
        } catch (e: RhinoException) {
            val message = "Uncaught " + ((e as? EcmaError)?.let { "${it.name}: ${it.errorMessage}" }
                ?: (e as? WrappedException)?.wrappedException?.toString() ?: e.details())
            val event = cx.newObject(scope)
            event.put("message", event, message); event.put("filename", event, name)
            event.put("lineno", event, e.lineNumber()); event.put("colno", event, e.columnNumber())
            event.put("error", event, (e as? org.mozilla.javascript.JavaScriptException)?.value ?: message)
            console(ConsoleMessage.MessageLevel.ERROR, message, e.lineNumber())
            dispatch(cx, "error", event)
            null
        }

        fun dispatch(cx: Context, type: String, event: Scriptable) {
            event.put("type", event, type)
            for (listener in listeners[type].orEmpty().toList()) try {
                listener.call(cx, scope, scope, arrayOf(event))
            } catch (e: RhinoException) {
                console(ConsoleMessage.MessageLevel.ERROR, "Uncaught " + e.details(), e.lineNumber())
            }
        }

        fun evaluate(script: String, callback: ValueCallback<String>?) = post { cx ->
            val result = run(cx, script, url, 1)
            val json = if (result == null || result is Undefined) "null" else NativeJSON.stringify(cx, scope, result, null, null)?.toString() ?: "null"
            callback?.let { main.post { it.onReceiveValue(json) } }
        }

        fun console(level: ConsoleMessage.MessageLevel, text: String, line: Int) {
            main.post { webChromeClient?.onConsoleMessage(ConsoleMessage(text, url, line, level)) }
        }

        private fun line() = Context.reportRuntimeError("").lineNumber()   // where the script is now

        private fun timer(args: Array<Any?>, repeat: Boolean): Int {
            val f = args[0] as Function
            val ms = if (args.size > 1) Context.toNumber(args[1]).toLong().coerceAtLeast(0) else 0
            val id = ++timerId
            val task = Runnable {
                if (!repeat) timers.remove(id)
                inContext { cx ->
                    try { f.call(cx, scope, scope, args.drop(2).toTypedArray()) } catch (e: RhinoException) {
                        console(ConsoleMessage.MessageLevel.ERROR, "Uncaught " + e.details(), e.lineNumber())
                    }
                }
            }
            timers[id] = if (repeat) thread.scheduleAtFixedRate(task, ms, ms.coerceAtLeast(1), TimeUnit.MILLISECONDS)
                else thread.schedule(task, ms, TimeUnit.MILLISECONDS)
            return id
        }

        fun close() = thread.shutdownNow()

        /** The object as the page sees it: its @JavascriptInterface methods, chosen by name and number of arguments. */
        private fun bridge(obj: Any): NativeObject {
            val methods = obj.javaClass.methods.filter { it.isAnnotationPresent(JavascriptInterface::class.java) }.groupBy { it.name }
            return NativeObject().also { o ->
                for ((name, overloads) in methods) o.put(name, o, fn { args ->
                    val m: Method = overloads.firstOrNull { it.parameterCount == args.size }
                        ?: throw Context.reportRuntimeError("Method not found: $name with ${args.size} arguments")
                    val params = m.parameterTypes.mapIndexed { i, type ->
                        if (args[i] != null && args[i] !is Undefined) Context.jsToJava(args[i], type)
                        else if (type.isPrimitive) Context.jsToJava(0, type) else null
                    }
                    try {
                        m.invoke(obj, *params.toTypedArray())?.let { Context.javaToJS(it, scope) }
                    } catch (e: InvocationTargetException) {
                        throw WrappedException(e.targetException)
                    }
                })
            }
        }
    }

    private fun fn(body: (Array<Any?>) -> Any?) = object : BaseFunction() {
        override fun call(cx: Context, scope: Scriptable, thisObj: Scriptable?, args: Array<Any?>): Any = body(args) ?: Undefined.instance
    }
}
