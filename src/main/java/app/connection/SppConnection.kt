/*
 * Holds the setup for a Bluetooth connection. The constructor parses the JSON text with Gson, and
 * connect() switches the adapter on when needed, stores the timeout and returns isSupported().
 * Timeouts run through timeoutTask, a TaskRunner with id 0 that logs and passes tag to
 * listener.onMessage, and cancelTimer() removes it from timerHandler. Subclasses override connect,
 * isSupported, onMessage and onDisconnected.
 */
package app.connection

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Handler
import android.util.Log
import com.google.gson.JsonElement
import com.google.gson.JsonParser

open class SppConnection(
    val context: Context,
    val json: String
){
    var errorMessage: String? = null

    @JvmField val tag = "SDK"
    val timeoutMs = 10000L

    @JvmField var timerHandler: Handler? = null
    @JvmField val timeoutTask = app.connection.TaskRunner(this, 0)

    var listener:VoiceEventListener?=null

    lateinit var scannerElements: JsonElement

    /**
     * If parsing fails, scannerElements stays uninitialized, so reading it throws. A non-null
     * errorMessage marks that case.
     */
    init {
        try {
            scannerElements = JsonParser.parseString(json)
            errorMessage = null
        } catch (e: Exception) {
            Log.e(tag, "scanners: connect(): json error: $json")
            e.printStackTrace()
            errorMessage = e.message
        }
    }

    var retryCount = 0
    @JvmField var connectTimeout: Long = 0
    var connected = false

    /**
     * Blocks the calling thread for 1555 ms after enabling the adapter, and an interruption just
     * ends the wait early. With no adapter, or with one already on, the step is skipped and only
     * the timeout is stored.
     */
    open fun connect(timeout: Long): Boolean {
        val default = BluetoothAdapter.getDefaultAdapter()
        if (default != null && !default.isEnabled) {
            default.enable()
            // Give the adapter time to turn on
            try {
                Thread.sleep(1555)
            } catch (inner: InterruptedException) {
            }
        }

        connectTimeout = timeout
        return isSupported()
    }


    fun cancelTimer() {
        if (timerHandler != null) {
            Log.w(tag, "scanners: cancelTimer()")
            timerHandler?.removeCallbacks(timeoutTask)
            timerHandler = null
        }
    }

    open fun onDisconnected() {

    }

    open fun onMessage(json: String) {

    }

    open fun isSupported(): Boolean {
        return true
    }
}
