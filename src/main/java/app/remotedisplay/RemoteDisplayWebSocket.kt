package app.remotedisplay

import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import java.net.InetSocketAddress

/**
 * The remote display's web socket: a server on the configured address that talks to the one
 * display connected to it and hands its events to the callback.
 */
class RemoteDisplayWebSocket(host: String, port: Int, val callback: WebSocketCallback) :
    WebSocketServer(InetSocketAddress(host, port)) {

    interface WebSocketCallback {
        fun onOpen()
        fun onMessage(message: String?)
        fun onError(err: Exception?)
    }

    @Volatile var connection: WebSocket? = null

    val isOpen: Boolean
        get() = connection?.isOpen == true

    fun send(message: String) {
        connection?.send(message)
    }

    fun close() {
        stop()
    }

    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
        connection = conn
        callback.onOpen()
    }

    override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
        if (connection === conn) connection = null
    }

    override fun onMessage(conn: WebSocket, message: String?) {
        callback.onMessage(message)
    }

    override fun onError(conn: WebSocket?, ex: Exception?) {
        callback.onError(ex)
    }

    override fun onStart() {
    }
}
