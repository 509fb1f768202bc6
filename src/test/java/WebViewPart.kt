import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebView
import org.htmlunit.BrowserVersion
import org.htmlunit.ScriptException
import org.htmlunit.StringWebResponse
import org.htmlunit.WebClient
import org.htmlunit.WebConnection
import org.htmlunit.WebConsole
import org.htmlunit.WebRequest
import org.htmlunit.WebResponse
import org.htmlunit.WebResponseData
import org.htmlunit.WebWindow
import org.htmlunit.corejs.javascript.BaseFunction
import org.htmlunit.corejs.javascript.Context
import org.htmlunit.corejs.javascript.EcmaError
import org.htmlunit.corejs.javascript.JavaScriptException
import org.htmlunit.corejs.javascript.NativeJSON
import org.htmlunit.corejs.javascript.NativeObject
import org.htmlunit.corejs.javascript.Scriptable
import org.htmlunit.corejs.javascript.ScriptableObject
import org.htmlunit.corejs.javascript.Undefined
import org.htmlunit.corejs.javascript.WrappedException
import org.htmlunit.html.DomChangeEvent
import org.htmlunit.html.DomChangeListener
import org.htmlunit.html.HtmlAnchor
import org.htmlunit.html.HtmlAttributeChangeEvent
import org.htmlunit.html.HtmlAttributeChangeListener
import org.htmlunit.html.HtmlButton
import org.htmlunit.html.HtmlInput
import org.htmlunit.html.HtmlPage
import org.htmlunit.javascript.SilentJavaScriptErrorListener
import org.htmlunit.util.NameValuePair
import org.htmlunit.util.UrlUtils
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * The start's WebView: Robolectric's WebView shows no page, so this does a browser's part for the pages the app loads,
 * with HtmlUnit: a page is parsed into its document and its scripts (inline, or src files by the page's base URL) run
 * on a thread of the page's own, as a WebView's renderer runs them, with a browser's globals and the objects the app
 * added with addJavascriptInterface, of which only the @JavascriptInterface methods show. evaluateJavascript and
 * javascript: URLs run on the page and hand their result (as JSON) back on the main thread; the WebViewClient hears the
 * page start and finish, the WebChromeClient the console and uncaught errors. The view draws the page's text.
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
        if (file.isFile) open(file.toURI().toString(), file.readText(), url) else println("WebView: not loaded (no such page here): $url")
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

    /** The page's text as a browser shows it (the start prints it under the view and draws it). */
    fun text(): String = page?.html()?.asNormalizedText() ?: ""

    /** A touch on the page's button, link or input that shows the text; false when none does. */
    fun click(text: String): Boolean {
        val element = page?.html()?.htmlElementDescendants?.firstOrNull {
            (it is HtmlButton || it is HtmlAnchor) && it.asNormalizedText() == text || it is HtmlInput && it.value == text
        } ?: return false
        page!!.post { element.click<HtmlPage>() }
        return true
    }

    /** The view is measured and placed as a plain view is (Robolectric's WebView leaves both to a renderer it lacks). */
    @Implementation protected fun onMeasure(widthSpec: Int, heightSpec: Int) {
        Shadow.directlyOn<Any, View>(view, View::class.java, "onMeasure", *ints(widthSpec, heightSpec))
    }

    @Implementation protected fun setFrame(left: Int, top: Int, right: Int, bottom: Int): Boolean =
        Shadow.directlyOn(view, View::class.java, "setFrame", *ints(left, top, right, bottom))

    private fun ints(vararg values: Int) = values.map { ClassParameter.from(Int::class.javaPrimitiveType, it) }.toTypedArray()

    @Implementation protected fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.WHITE)   // a page's default background
        val paint = Paint().apply { textSize = 28f; isAntiAlias = true }
        text().lines().forEachIndexed { i, line -> canvas.drawText(line, 16f, 48f + 36f * i, paint) }
    }

    /** A new page replaces the one shown: the browser parses it and runs its scripts, then the client hears it finished. */
    private fun open(base: String?, html: String, url: String) {
        page?.close()
        val p = Page(url)
        page = p
        view.setWillNotDraw(false)   // the page's text is drawn
        main.post { webViewClient?.onPageStarted(view, url, null) }
        p.post {
            // on the device /sdcard is the emulated storage
            val text = html.replace("file:///sdcard/", "file://${Environment.getExternalStorageDirectory().absolutePath}/")
            p.client.loadWebResponseInto(StringWebResponse(text, baseUrl(base)), p.client.currentWindow)
            p.html()?.apply { addDomChangeListener(repaint); addHtmlAttributeChangeListener(repaint) }
            main.post { webViewClient?.onPageFinished(view, url); view.invalidate() }
        }
    }

    /** The page is drawn again when its document changes. */
    private val repaint = object : DomChangeListener, HtmlAttributeChangeListener {
        override fun nodeAdded(event: DomChangeEvent) = view.postInvalidate()
        override fun nodeDeleted(event: DomChangeEvent) = view.postInvalidate()
        override fun attributeAdded(event: HtmlAttributeChangeEvent) = view.postInvalidate()
        override fun attributeRemoved(event: HtmlAttributeChangeEvent) = view.postInvalidate()
        override fun attributeReplaced(event: HtmlAttributeChangeEvent) = view.postInvalidate()
    }

    /** A plain path as a base is a file: URL (a folder's ends with '/'). */
    private fun baseUrl(base: String?): URL = when {
        base == null -> UrlUtils.URL_ABOUT_BLANK
        base.contains("://") -> URL(base)
        else -> File(base).toURI().toURL()
    }

    private inner class Page(val url: String) {
        private val thread = Executors.newSingleThreadExecutor { r -> Thread(r, "WebView page").apply { isDaemon = true } }
        val client: WebClient = object : WebClient(BrowserVersion.CHROME) {
            // the objects the app added are there before the page's first script runs
            override fun initialize(window: WebWindow, page: org.htmlunit.Page) {
                super.initialize(window, page)
                val scope = window.getScriptableObject<ScriptableObject>()
                for ((name, obj) in objects) scope.put(name, scope, bridge(obj, scope))
            }
        }.apply {
            options.isThrowExceptionOnScriptError = false
            options.isCssEnabled = false
            webConnection = JdkConnection()
            webConsole.logger = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebConsole.Logger::class.java)) { _, m, args ->
                if (m.name.startsWith("is")) true else console(when (m.name) {
                    "error" -> ConsoleMessage.MessageLevel.ERROR
                    "warn" -> ConsoleMessage.MessageLevel.WARNING
                    "debug", "trace" -> ConsoleMessage.MessageLevel.DEBUG
                    else -> ConsoleMessage.MessageLevel.LOG
                }, args[0].toString(), 0)
            } as WebConsole.Logger
            javaScriptErrorListener = object : SilentJavaScriptErrorListener() {
                override fun scriptException(page: HtmlPage, e: ScriptException) = uncaught(page, e)
                override fun loadScriptError(page: HtmlPage, url: URL, e: Exception) =
                    console(ConsoleMessage.MessageLevel.ERROR, "Failed to load $url", 0)
            }
            javaScriptEngine.registerWindowAndMaybeStartEventLoop(currentWindow)   // timers and events run
        }

        fun html() = client.currentWindow.enclosedPage as? HtmlPage

        fun post(task: () -> Unit) = thread.execute(task)

        private var reporting = false

        /** An uncaught error goes to the page's 'error' listeners (not one of theirs) and to the console, as a browser reports it. */
        private fun uncaught(page: HtmlPage, e: ScriptException) {
            val message = "Uncaught " + when (val cause = e.cause) {
                is EcmaError -> "${cause.name}: ${cause.errorMessage}"
                is JavaScriptException -> Context.toString(cause.value)
                is WrappedException -> cause.wrappedException.toString()
                else -> e.message
            }
            console(ConsoleMessage.MessageLevel.ERROR, message, e.failingLineNumber)
            if (reporting) return
            reporting = true
            val event = JSONObject().put("message", message).put("filename", page.url.toString())
                .put("lineno", e.failingLineNumber).put("colno", e.failingColumnNumber).put("error", message)
            try { page.executeJavaScript("dispatchEvent(Object.assign(new Event('error'), $event))") } finally { reporting = false }
        }

        fun evaluate(script: String, callback: ValueCallback<String>?) = post {
            val page = html() ?: return@post
            val result = page.executeJavaScript(script).javaScriptResult
            val json = if (result == null || result is Undefined) "null" else client.javaScriptEngine.contextFactory.call { cx ->
                NativeJSON.stringify(cx, page.enclosingWindow.getScriptableObject(), result, null, null)
            }?.toString() ?: "null"
            callback?.let { main.post { it.onReceiveValue(json) } }
        }

        fun console(level: ConsoleMessage.MessageLevel, text: String, line: Int) {
            main.post { webChromeClient?.onConsoleMessage(ConsoleMessage(text, url, line, level)) }
        }

        fun close() {
            thread.shutdownNow()
            client.close()
        }

        /** The object as the page sees it: its @JavascriptInterface methods, chosen by name and number of arguments. */
        private fun bridge(obj: Any, scope: Scriptable): NativeObject {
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

/** A browser's fetches over the JDK's HttpURLConnection: HtmlUnit's HttpClient clashes with android-all's org.apache.http. */
class JdkConnection : WebConnection {
    override fun getResponse(request: WebRequest): WebResponse {
        val c = request.url.openConnection() as HttpURLConnection
        c.requestMethod = request.httpMethod.name
        val body = (if (c.responseCode < 400) c.inputStream else c.errorStream)?.use { it.readBytes() } ?: ByteArray(0)
        val headers = c.headerFields.filterKeys { it != null }.flatMap { (name, values) -> values.map { NameValuePair(name, it) } }
        return WebResponse(WebResponseData(body, c.responseCode, c.responseMessage ?: "", headers), request, 0)
    }

    override fun close() {}
}
