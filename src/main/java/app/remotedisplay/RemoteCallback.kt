/*
 * Relays web socket events to a RemoteDisplay: messages reach the page only while it runs; an
 * error sends code 1002 to its listener, then stops it.
 */
package app.remotedisplay

import com.google.gson.Gson

class RemoteCallback(val display: RemoteDisplay) : RemoteDisplayWebSocket.WebSocketCallback {
    override fun onOpen() {
    }

    override fun onMessage(message: String?) {
        if (display.state == RemoteDisplay.STATE_RUNNING) {
            RemoteDisplay.respondJson(display, message)
        }
    }

    override fun onError(err: Exception?) {
        val response = ErrorResponse(1002);

        if (display.listener != null) {
            display.listener?.respond(Gson().toJson(response))
        }
        display.stop2()
    }
}
