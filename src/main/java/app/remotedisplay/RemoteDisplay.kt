package app.remotedisplay

import org.greenrobot.eventbus.EventBus
import com.daltevio.library.json.zalbevel.process.remoteDisplay.ProcessRemoteDisplayMain
import com.obvitro.common.LoggerService
import com.zalbevel.emulator.events.UIEventWebViewEvent
import com.zalbevel.emulator.service.ZalbeVelService

import config.ProcessSession

class RemoteDisplay(service: ZalbeVelService) {


    //
    // Constants
    //
    // Status of the RemoteDisplay
    companion object {
        const val STATE_IS_NEW = 0
        const val STATE_RUNNING = 2

        /**
         * These are shared by every RemoteDisplay instance, so stop2() on any instance clears them
         * for all.
         */
        var webServer: RemoteWebServer? = null
        var socketClient: RemoteDisplayWebSocket? = null
        fun respondJson(d: RemoteDisplay, msg: String?) {
            LoggerService.logVerbose("RemoteDisplay","remoteDisplay: respondJson(): $msg")
            // Escape the message so it stays inside the quoted JavaScript string
            val escaped = msg?.replace("\\", "\\\\")?.replace("'", "\\'")?.replace("\n", "\\n")?.replace("\r", "\\r")
            val safe = "remoteDisplayCallBack('$escaped');"
            // Throws if the service has no session.
            EventBus.getDefault().post(UIEventWebViewEvent(d.service.currentHost?.sessionId!!, safe, null, true, false))
        }

        /**
         * Sends the message over the WebSocket connection; returns false when it is not open.
         */
        fun sendMessage(msg: String): Boolean {
            // Returns false without sending when no client exists or it is closed.
            if (socketClient == null || socketClient!!.isOpen == false) {
                return false
            }

            if (socketClient != null) {
                socketClient!!.send(msg)
            }
            return true
        }
    }
    //
    // END: Constants
    //

    //
    // Properties
    //
    val service: ZalbeVelService = service
    val profile: ProcessSession
    val widgetRemoteUrl: String

    var listener: DisplayListener? = null
    var process: ProcessRemoteDisplayMain? = null
    var state: Int = STATE_IS_NEW
    //
    // END: Properties
    //

    //
    // Listener
    //
    val jsListener: DisplayListener

    /**
     * Both methods forward only while STATE_RUNNING; other states drop the data.
     */
    inner class DisplayListener {
        fun respond(data: String) {
            if (state == STATE_RUNNING) {
                respondJson(this@RemoteDisplay, data)
            }
        }

        fun respondAlt(data: String) {
            if (state == STATE_RUNNING) {
                respondJson(this@RemoteDisplay, data)
            }
        }
    }
    //
    // END: Listener
    //


    init {
        // Throws if profile, session or page is missing, so construction needs an active session.
        this.profile = service.profile!!.getPage(service.currentHost!!.sessionId)!!
        widgetRemoteUrl = profile.iconDir + "/WidgetRemote/"
        jsListener = DisplayListener()
    }

    /** How the display's answers reach the page: through the web view's JavaScript callback. */
    enum class RespondType { JAVASCRIPT }

    /**
     * Serves the process's WidgetRemote folder over HTTP and opens the display's web socket, as
     * the process's RemoteDisplay settings give them; answers go to the page while running.
     */
    fun start(type: RespondType) {
        LoggerService.logVerbose("RemoteDisplay", "remoteDisplay: start(): $type")
        val main = profile.process?.remoteDisplay ?: ProcessRemoteDisplayMain()
        process = main
        val server = main.processRemoteDisplayWebServer
        webServer = RemoteWebServer(service, server.host, widgetRemoteUrl, server.port).also {
            it.start(server.timeout, false)
        }
        val socket = main.processRemoteDisplayWebSocket
        socketClient = RemoteDisplayWebSocket(socket.host, socket.port, RemoteCallback(this)).also {
            it.connectionLostTimeout = socket.timeout / 1000
            it.start()
        }
        listener = jsListener
        state = STATE_RUNNING
    }

    fun stop2() {
        LoggerService.logVerbose("RemoteDisplay","remoteDisplay: stop()")

        // Terminate WebServer
        if (webServer != null) webServer?.stop()

        webServer = null

        // Close any WebSocket connections
        if (socketClient != null) {
            socketClient?.close()
        }

        socketClient = null
        // State is left unchanged here; only the listener is cleared.
        listener = null
    }
}
