/*
 * Drives an external scanner app as an SppConnection. connect validates and trims the JSON scanner
 * config, starts the app's service activity, arms a timeout and registers a ResponseReceiver whose
 * ScanCallback feeds replies back into this object. Requests go out as HubMessage broadcasts on a
 * shared JSON action, and replies come back on responseActionName. retryCount and resumeOnConnect
 * are shared between these calls and the callback: connect sets retryCount to 3, a speak reply
 * sets it to 1, and a result or disconnect sets it to 2.
 */
package app.connection

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.connection.ResponseReceiver.ResponseListener
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.daltevio.libraries.scanner.params.HubMessage
import com.daltevio.library.json.zalbevel.process.emulation.EmulationCommonScannerBeep
import java.util.Locale

class BarScanner(context: Context, json: String) : SppConnection(context, json) {

    /**
     * ResponseReceiver sets this when a disconnect-style reply arrives; while it is true,
     * ScanCallback drops status 101 errors. Each successful connect resets it.
     */
    var barDisconnected = false
    /**
     * setBeeping(false) sets this to true; while it stays true, each speak reply sends the
     * beeping-off message again. startScan and onDisconnected clear it.
     */
    private var resumeOnConnect = false
    var receiver: ResponseReceiver? = null
    /**
     * Caches the first lookup result, including a false from a failed lookup, so the package is
     * queried once per instance.
     */
    private var usingBarScannerCameraCache: Boolean? = null
    private val callback = ScanCallback()

    companion object {
        // Evaluates to "app.connection.SppConnection.SDK", the action that replies must carry.
        val responseActionName = SppConnection::class.java.name + ".SDK".uppercase(Locale.ENGLISH)
    }

    /**
     * Re-sends only the sdk part of the incoming JSON, as data1 of a 50050 message; a null parse,
     * a missing sdk field or a parse exception sends nothing.
     */
    override fun onMessage(json: String) {
        try {
            val gson = Gson()
            val etele = gson.fromJson(json, EmulationCommonScannerBeep::class.java)
            if (etele == null) return
            if (etele.sdk == null) return

            val hub = HubMessage(50050)
            hub.data1 = gson.toJson(etele.sdk)
            hub.sendBroadcast(context, "com.zalbevel.bar.scanner.action.JSON")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun connect(timeoutMs: Long): Boolean {
        Log.v("SDK", "scanners: connect(): " + tag + ": " + this.connected)
        // short timeouts fall back to the default one
        this.connectTimeout = if (timeoutMs <= 999) {
            this.timeoutMs
        } else {
            timeoutMs
        }
        // An earlier validation error is kept, so once errorMessage is set every connect reports
        // status 200 with it and does not check the config again.
        if (this.errorMessage == null) {
            validateConfig(this.scannerElements)
        }
        val error = this.errorMessage
        if (error != null) {
            this.listener?.onStatus(200, tag, error)
            return false
        }
        if (!super.connect(timeoutMs)) {
            this.listener?.onStatus(100, tag, "com.zalbevel.barscanner")
            return false
        }
        barDisconnected = false
        //Check if we can use this
        if (!this.isSdkEnabled) {
            this.listener?.onStatus(102, tag, "")
            return false
        }
        Log.v("SDK", "scanners: connect()")
        retryCount = 3

        //Read Sdk.MaintainOnProfileChange, never set when the bar scanner camera is used
        this.connected = if (!usingBarScannerCamera) {
            try {
                scannerElements.asJsonObject.get("Sdk").asJsonObject.get("MaintainOnProfileChange")?.asBoolean ?: false
            } catch (e: IllegalStateException) {
                e.printStackTrace()
                false
            } catch (e: NullPointerException) {
                e.printStackTrace()
                false
            }
        } else {
            false
        }

        //keep only the Sdk and Symbologies entries
        val el = this.scannerElements
        // Keys are collected first and removed in a second loop, because removing from the entry
        // set while iterating it would throw ConcurrentModificationException. This trims
        // scannerElements itself, so the config later sent back on request holds only Sdk and
        // Symbologies.
        val keys: MutableList<String> = ArrayList()
        for (key in el.asJsonObject.entrySet()) {
            if (key.key == "Sdk" || key.key == "Symbologies") continue
            keys.add(key.key)
        }
        for (key in keys) {
            el.asJsonObject.remove(key)
        }
        // Only one timeout is armed at a time; a non-null timerHandler skips this step.
        if(timerHandler == null) {
            Log.v(tag, "scanners: " + tag + ": startTimer(): " + connectTimeout)
            timerHandler = Handler(Looper.getMainLooper())
            timerHandler!!.postDelayed(timeoutTask, connectTimeout)
        }
        //Register the response receiver
        if (receiver == null) {
            receiver = ResponseReceiver(responseActionName)
            receiver!!.listener = callback
            val filter = IntentFilter(responseActionName)
            filter.addAction("com.zalbevel.bar.scanner.action.JSON")
            filter.priority = 1
            context.registerReceiver(receiver, filter)
        }

        //start the external scanner
        val intent = Intent()
        intent.setComponent(ComponentName("com.zalbevel.barscanner", "com.zalbevel.barscanner.StartServiceActivity"))
        intent.putExtra("hubResponseAction", responseActionName)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        //Start the other service
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            return false
        }
        return true
    }

    /**
     * Resets retryCount to 2, clears resumeOnConnect and unregisters the receiver so the next
     * connect registers a fresh one, then notifies the scanner app with a 50010 message.
     */
    override fun onDisconnected() {
        Log.v("SDK", "scanners: disconnect()")
        cancelTimer()
        retryCount = 2
        resumeOnConnect = false

        //UnRegister as needed
        if (receiver != null) {
            context.unregisterReceiver(receiver)
            receiver = null
        }

        HubMessage(50010).sendBroadcast(context, "com.zalbevel.bar.scanner.action.JSON")
    }

    /**
     * true sends beeping on and clears resumeOnConnect; false sends beeping off and sets
     * resumeOnConnect, so ScanCallback.onSpeak repeats it.
     */
    fun setBeeping(status: Boolean) {
        resumeOnConnect = !status
        val hub = HubMessage(50030)
        hub.boolean1 = status
        hub.sendBroadcast(context, "com.zalbevel.bar.scanner.action.JSON")
    }

    /**
     * Sends 50040 only while retryCount is 1, which is after a speak reply and before a result,
     * disconnect or new connect changes it; otherwise the call does nothing.
     */
    fun startScan() {
        if (retryCount == 1) {
            resumeOnConnect = false
            HubMessage(50040)
                    .sendBroadcast(context, "com.zalbevel.bar.scanner.action.JSON")
        }
    }

    val usingBarScannerCamera: Boolean get() {
        if (usingBarScannerCameraCache != null) return usingBarScannerCameraCache!!
        usingBarScannerCameraCache = try {
            var pi = context.packageManager.getPackageInfo("com.zalbevel.barscanner", 0)
            val split = pi.versionName.split(".")
            split.size > 3 && !split[3].endsWith("5") && !split[3].endsWith("6")
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        Log.v("SDK", "scanners: usingBarScannerCamera(): $usingBarScannerCameraCache")
        return usingBarScannerCameraCache == true
    }

    /**
     * False whenever a validation error exists. Otherwise it reads Sdk.On, and any exception
     * counts as off. In camera mode that flag alone decides; otherwise a Readers entry with On set
     * to true is also needed, and the first such entry returns true.
     */
    val isSdkEnabled: Boolean
        get() {
            if (errorMessage != null) return false
            var sdkEnabled = false

            //Load the main sdk toggle
            try {
                sdkEnabled = scannerElements.asJsonObject.get("Sdk").asJsonObject.get("On").asBoolean
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (usingBarScannerCamera) return sdkEnabled


            //Check the individual cats
            if (sdkEnabled) {
                try {
                    for (ele in scannerElements.asJsonObject.get("Sdk").asJsonObject.get("Readers").asJsonArray) {
                        if (ele.asJsonObject["On"].asBoolean) {
                            //if there is no string return first result with ON as Boolean
                            if ("".isNotEmpty()) {
                                return ele.asJsonObject.get("Name").asString.lowercase(Locale.getDefault()) == ""
                            }
                            return true
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return false
        }

    /**
     * Requires Sdk and, outside camera mode, Sdk.Readers. On failure it stores the reason in
     * errorMessage, using the exception message for malformed JSON such as a non-object root.
     */
    fun validateConfig(el: JsonElement): Boolean {
        try {
            val ele = el.asJsonObject["Sdk"]
            if (ele == null) {
                errorMessage = "Sdk == null"
                return false
            }
            if (!usingBarScannerCamera && (ele.asJsonObject["Readers"] == null)) {
                errorMessage = "Sdk.Readers == null"
                return false
            }
            return true
        } catch (e: Exception) {
            errorMessage = e.message
            e.printStackTrace()
        }
        return false
    }

    override fun isSupported(): Boolean {
        val pm = this.context.packageManager
        return pm?.getLaunchIntentForPackage("com.zalbevel.barscanner") != null
    }

    fun connectDefault(): Boolean {
        return connect(timeoutMs)
    }

    /**
     * bar exposes the outer scanner so ResponseReceiver can reach its listener, config and timer
     * for codes this interface does not cover.
     */
    inner class ScanCallback : ResponseListener {
        val bar: BarScanner
            get() = this@BarScanner

        /**
         * A speak reply cancels the timeout and sets retryCount to 1, which enables startScan.
         */
        override fun onSpeak(tag: String, primary: String?, secondary: String?) {
            cancelTimer()
            retryCount = 1
            this@BarScanner.listener?.onSpeak(tag, primary, secondary)
            if (resumeOnConnect) {
                setBeeping(false)
            }
        }

        override fun onResult(tag: String, result: String) {
            cancelTimer()
            retryCount = 2
            this@BarScanner.listener?.onResult(tag, result)
        }

        override fun onError(tag: String, status: Int, primary: String) {
            // 101 errors come from broadcasts on the shared JSON action; once barDisconnected is
            // set they return early and leave the timer running.
            if(barDisconnected && status == 101) return
            cancelTimer()
            this@BarScanner.listener?.onStatus(status, tag, primary)
        }
    }
}
