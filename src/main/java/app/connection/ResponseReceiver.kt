/*
 * Receives broadcasts from the scanner app in two formats and turns them into ResponseListener
 * calls. A "responseJson" extra that parses into ResponseClass takes the older path, keyed by
 * status; otherwise the "hubJsonMsg" extra is read as a HubMessage, keyed by action. Several codes
 * reach past the interface by casting the listener to BarScanner.ScanCallback, so any other
 * listener ignores them.
 */
package app.connection

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.daltevio.libraries.scanner.params.HubMessage
import com.obvitro.common.params.ResponseClass

class ResponseReceiver(private val actionResponse: String) : BroadcastReceiver() {
    private val logTag = "SDK"

    var listener: ResponseListener? = null

    interface ResponseListener {
        fun onSpeak(tag: String, primary: String?, secondary: String?)
        fun onResult(tag: String, result: String)
        fun onError(tag: String, status: Int, primary: String)
    }

    /**
     * Only broadcasts whose action equals actionResponse are dispatched. In the newer format, a
     * broadcast on the shared JSON action becomes error 101, and any other action is dropped.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        val rc = validateIncomingBroadcast(intent)
        if (rc == null) {
            // A missing bundle, a missing key or bad JSON yields action 0, which falls through to
            // the unknown-status log.
            val msg = extractHubMessage(intent?.extras)
            Log.v(logTag, "scanners: SBR" + logTag + ": onReceive(): " + msg.action)
            val action = intent?.action ?: ""
            if (action == actionResponse) {
                when (msg.action) {
                    1000 -> listener?.onSpeak(logTag, msg.data1, msg.data2)
                    1020 -> listener?.onResult(logTag, msg.data1 ?: "")
                    1030 -> (listener as? BarScanner.ScanCallback)?.bar?.listener?.onReset()
                    // boolean1 false reports error 201 with data1; true speaks data1 together with
                    // data2, or with data3 when data2 is empty.
                    1040 -> if (!msg.boolean1) listener?.onError(logTag, 201, msg.data1)
                            else listener?.onSpeak(logTag, msg.data1, if (TextUtils.isEmpty(msg.data2)) msg.data3 else msg.data2)
                    // Replies to the scanner app with the current, already trimmed config as a
                    // 50000 message whose responseAction points back to this receiver.
                    1050 -> (listener as? BarScanner.ScanCallback)?.bar?.apply {
                        val hub = HubMessage(50000)
                        hub.data1 = Gson().toJson(scannerElements)
                        hub.responseAction = BarScanner.responseActionName
                        hub.sendBroadcast(this.context, "com.zalbevel.bar.scanner.action.JSON")
                    }
                    // Marks the scanner disconnected so later 101 errors are ignored, stops the
                    // timer and resets retryCount to 2 before notifying the listener.
                    1070 -> (listener as? BarScanner.ScanCallback)?.bar?.apply {
                        barDisconnected = true
                        cancelTimer()
                        retryCount = 2
                        listener?.onPartialResult(logTag)
                    }
                    5000 -> (listener as? BarScanner.ScanCallback)?.bar?.listener?.onStatus(msg.int2, logTag, msg.data1)
                    else -> Log.w(logTag, "scanners: unknown status received: " + msg.action)
                }
            } else if (action == "com.zalbevel.bar.scanner.action.JSON") {
                listener?.onError(logTag, 101, logTag)
            }
            return
        }
        Log.v(logTag, "scanners: SBR" + logTag + ": onReceive(): old: " + intent?.action)
        if ((intent?.action ?: "") == actionResponse) {
            // A null data1 becomes "" so the listener calls below always get a non-null string.
            if (rc.data1 == null) rc.data1 = ""
            when (rc.status) {
                // boolean1 selects a speak instead of a result.
                1000 -> if (rc.boolean1) listener?.onSpeak(logTag, rc.data1, null) else listener?.onResult(logTag, rc.data1)
                1003 -> (listener as? BarScanner.ScanCallback)?.bar?.apply {
                    barDisconnected = true
                    cancelTimer()
                    retryCount = 2
                    listener?.onPartialResult(logTag)
                }
                1006 -> listener?.onResult(logTag, "")
                1009 -> (listener as? BarScanner.ScanCallback)?.bar?.listener?.onStatus(rc.int2, logTag, rc.data1)
                else -> Log.w(logTag, "scanners: unknown old status received: " + rc.status)
            }
        }
    }

    /**
     * Returns null when the extra is absent, empty or not valid JSON, which sends onReceive down
     * the HubMessage path.
     */
    private fun validateIncomingBroadcast(intent: Intent?): ResponseClass? {
        var rc: ResponseClass? = null
        if (intent != null && intent.hasExtra("responseJson")) {
            var obj: String = intent.getStringExtra("responseJson") ?: ""
            Log.d(logTag, "scanners: validateIncomingBroadcast(): $obj")
            if (obj != "")
                try {
                    rc = Gson().fromJson(obj, ResponseClass::class.java)
                } catch (e: Exception) {
                    Log.e(logTag, "scanners: SBR" + logTag + ": json error: " + obj)
                    e.printStackTrace()
                }
        }
        return rc
    }

    private fun extractHubMessage(bundle: Bundle?): HubMessage {
        val msg = HubMessage(0)
        if (bundle == null) msg.data1 = "Intent Bundle was NULL"
        else {
            val json = bundle.getString("hubJsonMsg")
            if (json == null) msg.data1 = "hubJsonMsg was NULL" else try {
                return Gson().fromJson(json, HubMessage::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                msg.data1 = e.message
            }
        }
        return msg
    }
}
