/*
 * Bridges a native engine, loaded from a JNI library, to Android. It declares the native calls for
 * settings, processes, profiles, screen, input, hosts, licensing and global variables. It also
 * receives callbacks from native code and either forwards them to registered listeners or posts
 * them as tasks to one background HandlerThread. First access to the object starts a fetch thread
 * and the worker thread. init must then load the library and initialize the engine before any
 * external call works, and shutdown stops the worker and finalizes the engine. Native code can
 * query device properties and a cached names array, which currentNames refreshes once it is older
 * than 60 seconds.
 */
package com.zalbevel.coreapi

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.util.Log

import androidx.annotation.Keep

import com.obvitro.common.LoggerService
import com.obvitro.common.kotlin.common.CmnFiles
import com.zalbevel.emulator.service.EmulatorService
import config.ConfigurationManager
import config.HostConnection
import com.daltevio.library.json.zalbevel.process.emulation.EmulationCommonScannerBeep
import app.connection.TaskRunner
import app.dialogs.PreferencesStore
import device.DeviceStateHolder
import logging.Logger2
import tasks.NetEventTask
import tasks.ScreenChangeTask
import app.terminal.WebViewTerminalWindow

import java.util.Locale

/**
 * A Kotlin object, so instance, getInstance() and Companion.getINSTANCE() all return the same
 * singleton for Java callers.
 */
object ZalbeVelApi {
    @JvmField val instance = this
    @JvmStatic fun getInstance() = this
    object Companion { @JvmStatic fun getINSTANCE() = ZalbeVelApi }

    /**
     * Called only from init, which passes the app directory, the external files directory, the
     * stored serial number, Build.MANUFACTURER, Build.MODEL, bridgeId and wl in that order. The
     * Int result is returned to init's caller unchanged.
     */
    private external fun nativeInitialize(
        path: String?, fd: String?, sn: String?, ma: String?, mo: String?, dt: Int, id: String?): Int
    private external fun nativeFinalize(): Boolean
    /**
     * Levels used in this object are 0 for file, terminal and callback traces, 1 from logError and
     * 2 from logInfo.
     */
    external fun nativeLog(level: Int, msg: String?): Boolean

    // settings
    private external fun clearErrorMessage(errorCode: Int): Boolean
    external fun setLanguage(languageCode: Int): Boolean
    external fun setViewportSize(viewportId: Int, width: Int, height: Int): Boolean
    external fun getViewportData(viewportId: Int): IntArray?
    external fun getConfigPropString(profileIndex: Int, prop: String?): String?
    external fun getConfigPropInteger(profileIndex: Int, prop: String?): Int
    external fun getConfigPropBoolean(profileIndex: Int, prop: String?): Boolean

    // host processes
    external fun getVisibleProcess(): Int
    external fun setVisibleProcess(processId: Int): Int
    external fun loadProcess(processId: Int): Boolean
    external fun unloadProcess(processId: Int): Boolean
    external fun getProcessAvailableState(processId: Int): Int
    external fun getProcessConnectionState(processId: Int): Int
    external fun isHostSshUserPwd(hostId: Int, processId: Int): Boolean

    // profiles
    external fun loadProfile(profileName: String?): Boolean
    external fun unloadProfile(): Boolean

    // screen
    external fun getScreenChars(what: Int): CharArray?
    external fun getScreenAttrs(what: Int): IntArray?
    external fun sendFileAsyncResult(fileLocation: String?, status: String?): Boolean
    external fun netFileSyncResult(status: String?): Boolean
    external fun intentSyncResult(status: String?): Boolean

    // input
    external fun setCapture(enable: Int, capture: Boolean, biometrics: Boolean): Boolean
    external fun sendText(text: String?): Boolean
    external fun sendAsr(text: String?, list: String?): Boolean
    external fun sendCharKeyDown(keyCode: Int): Boolean
    external fun sendNonCharKeyDown(keyCode: Int): Boolean
    external fun sendClick(x: Int, y: Int, flags: Int): Boolean
    external fun testCharKeyDown(keyCode: Int, modifiers: Int): String?
    external fun testNonCharKeyDown(keyCode: Int, modifiers: Int): String?
    external fun testAsr(type: Int): Boolean

    // keyboard
    external fun sendKbdSelByUsr(code: Int): Boolean

    // barcode
    external fun formatBarcode(type: Int, barcode: String?): String?
    external fun sendBarcode(numeric: Int, fDown: String?): Boolean
    external fun sendBatteryLevel(level: Int): Boolean

    // hosts
    external fun setHostParams(hostType: Int, hostId: Int, flag: Int, params: String?): Boolean
    external fun setSshUserPwd(hostId: Int, user: String?, password: String?): Boolean
    external fun connectHostAsync(processId: Int, type: Int): Boolean
    external fun disconnectHostAsync(processId: Int): Boolean
    external fun reconnectHostAsync(processId: Int): Boolean

    // other
    private external fun setHOLicense(year: Int): Boolean
    private external fun setLicense(rc: String?, ak: String?): Boolean
    external fun getLicenseType(): Int

    // jni callbacks
    @Keep
    private fun from_native_profile_event(what: Int, arg1: Int, arg2: Int, arg3: Int, path: String?, origpath: String?) {
        // Runs on the thread native code calls from, without taking a lock. The cast assumes the
        // listener came through setEventListener, which accepts only ProfileEventListener.
        nativeLog(0, "from_native_profile_event")
        if (eventListener != null) {
            (eventListener as ProfileEventListener).onProfileEvent(what, arg1, arg2, arg3, path, origpath)
        }
    }

    @Keep
    private fun from_native_print_file(method: Int, jobNum: Int, file: String?, user: String?) {
        nativeLog(0, "from_native_print_file")
        if (eventListener != null) {
            // Print jobs reuse the profile event path: method goes in as what, arg1 is fixed to 3,
            // jobNum becomes arg2, file becomes path and user becomes origpath. The call holds
            // eventLock, the same lock setEventListener takes.
            synchronized(eventLock) {
                (eventListener as ProfileEventListener).onProfileEvent(method, 3, jobNum, 0, file, user)
            }
        }
    }

    @Keep
    private fun from_native_widget_event(what: Int, id: Int, formId: Int, status: Int, buttonInner: String?, buttonOuter: String?) {
        // Events are dropped when no widget listener is set, and a set listener must be a
        // WebViewTerminalWindow for the cast to succeed.
        if (widgetListener != null) {
            LoggerService.logVerbose("api", "widgets: from_native_widget_event(): $what")
            (widgetListener as WebViewTerminalWindow).saveWidgetEvent(what, id, formId, buttonInner, buttonOuter)
        }
    }

    @Keep
    private fun from_native_screen_change(what: Int, capture: Boolean, visible: Boolean) {
        nativeLog(0, "from_native_screen_change")
        // Screen changes are not handled on the native thread; posting them to workerHandler runs
        // them one at a time, in arrival order, on the worker thread.
        workerHandler.post(ScreenChangeTask(this, what, capture, visible))
    }

    @Keep
    private fun from_native_net_event(scheme: Int, type: Int, netFile: String?) {
        nativeLog(0, "from_native_net_event")
        workerHandler.post(NetEventTask(this, scheme, type, netFile))
    }

    @Keep
    private fun from_native_play_beep(frequency: String?, duration: Int, volume: Int) {
        val msg = "api: beeps: from_native_play_beep: $frequency, loop: $duration, $volume"
        LoggerService.logVerbose("native", msg)
        nativeLog(0, msg)
        // Beeps go through the NetEventTask constructor that takes the frequency string, duration
        // and volume, so they share the worker queue with net events.
        workerHandler.post(NetEventTask(this, frequency, duration, volume))
    }

    @Keep
    private fun from_native_error_message(what: Int, viewportId: Int, kind: Int, arg1: Int, arg2: String?, code: Int) {
        // Kind 97 only logs arg2 as an error and reaches no listener, even when errorListener is
        // set.
        if (kind == 97) {
            LoggerService.logError("native", "nativeLog: $arg2")
            return
        }
        // Reaches the listener as handleApiError(what, viewportId, kind, arg1, arg2, null,
        // errorCode), which requires errorListener to be an EmulatorService.
        if (errorListener != null) {
            // errors of kind 11 are reported with an offset of 10000
            var errorCode = code
            // Example: kind 11 with code 42 reports 10042, and clearErrorCode turns 10042 back
            // into 42 before clearing it.
            if (kind == 11) {
                errorCode += 10000
            }
            (errorListener as EmulatorService).handleApiError(what, viewportId, kind, arg1, arg2, null, errorCode)
        }
    }

    @Keep
    fun from_native_getProperty(name: String?): String? {
        if (name == null) { return null }
        // Upper-casing with Locale.ROOT makes the match case-insensitive whatever the device
        // locale, so "battery_level" selects the BATTERY_LEVEL branch. Any name without a branch
        // falls through to null.
        when (name.uppercase(Locale.ROOT)) {
            "BUILD_NUMBER" -> {
                return Build.FINGERPRINT
            }
            "WIFI_SIGNAL_STRENGTH" -> {
                // Yields a level from 0 to 99, or 0 when reading Wi-Fi fails.
                return from_native_get_wifi().toString()
            }
            "BATTERY_LEVEL" -> {
                // a charging device reports the fixed level 250
                return if (DeviceStateHolder.batteryState.isCharging) {
                    250.toString()
                } else {
                    DeviceStateHolder.batteryLevel.toString()
                }
            }
            "WIFI_MAC" -> {
                // The MAC addresses and the serial number come from values saved in
                // PreferencesStore, not from the hardware.
                return PreferencesStore.instance.readString("sjaafihges")
            }
            "BLUETOOTH_MAC" -> {
                return PreferencesStore.instance.readString("sjfjfihges")
            }
            "KERNEL_VERSION" -> {
                return System.getProperty("os.version")
            }
            "SERIAL_NUMBER" -> {
                return PreferencesStore.instance.readString("sojpbljdsf")
            }
            "MODEL" -> {
                return Build.MODEL
            }
            "MANUFACTURER" -> {
                return Build.MANUFACTURER
            }
            "BRAND" -> {
                return Build.BRAND
            }
            "OS_VERSION" -> {
                return Build.VERSION.RELEASE
            }
            "API_VERSION" -> {
                return Build.VERSION.SDK_INT.toString()
            }
            "VERSION_CODE" -> {
                return 1001000.toString()
            }
            "VERSION_NAME" -> {
                return "1.1.0 (log)"
            }
            "PACKAGE_NAME" -> {
                return "com.zalbevel.emulator"
            }
        }
        return null
    }

    @Keep
    private fun from_native_get_names(code: Int): String? {
        val names = currentNames
        // Out-of-range codes such as -1 or 3 give an empty string. Codes 0 to 2 return the cached
        // entry at once, even if reading currentNames has just started a refresh.
        if (code < 0 || code > 2) {
            return ""
        }
        return names[code]
    }

    @Keep
    private fun from_native_get_wifi_available(): Int {
        var rc = 0
        // Returns 1 only when Wi-Fi is enabled and the connection has a network id other than -1.
        // Because wifiManager is lateinit, calling this before init throws.
        if (wifiManager.isWifiEnabled) {
            if (wifiManager.connectionInfo.networkId != -1) {
                rc = 1
            }
        }
        return rc
    }

    @Keep
    private fun from_native_get_wifi(): Int {
        return try {
            // Any exception, including wifiManager not yet being initialized, yields 0.
            WifiManager.calculateSignalLevel(wifiManager.connectionInfo.rssi, 100)
        } catch (e: Exception) {
            0
        }
    }

    // shared util functions
    fun setHostLicense(id: Int) {
        setHOLicense(id)
    }

    fun setHostLicenseWithOffset(id: Int) {
        // Example: id 5 sets host license 105, while setHostLicense(5) passes 5 unchanged.
        setHOLicense(100 + id)
    }

    fun clearErrorCode(errorCode: Int) {
        var code = errorCode
        // Reverses the 10000 offset added for kind 11 errors; codes up to 9999 pass through
        // unchanged.
        if (code > 9999) {
            code -= 10000
        }
        clearErrorMessage(code)
    }

    fun finalizeApi() {
        nativeFinalize()
    }

    fun fin() = finalizeApi()

    // general methods
    fun logInfo(tag: String?, msg: String?) {
        // When the library is not loaded, nativeLog throws UnsatisfiedLinkError. The LoggerService
        // call has already run by then, so the message still reaches the platform log.
        try {
            LoggerService.logError(tag, msg)
            nativeLog(2, "$tag:$msg")
        } catch (ignored: UnsatisfiedLinkError) {}
    }

    fun logError(tag: String?, msg: String?) {
        try {
            LoggerService.logWarning(tag, msg)
            nativeLog(1, "$tag:$msg")
        } catch (ignored: UnsatisfiedLinkError) {}
    }

    fun i(tag: String?, msg: String?) = logInfo(tag, msg)

    fun logWarning(tag: String?, msg: String?) = logError(tag, msg)

    /**
     * Debug messages go to the file logger and to native level 0, not to LoggerService.
     */
    fun logDebug(tag: String?, msg: String?) = logToFile(tag, msg)

    fun userLogError(tag: String?, msg: String?) = userLogAppend("$tag: $msg", 1)

    // The engine keeps no usage statistics; a usage event is written to the log.
    fun collectUsageData(event: Int) = logToFile("usage", "event $event")

    /**
     * Catches only UnsatisfiedLinkError, so calls made before init still write through Logger2.
     */
    fun logToFile(tag: String?, msg: String?) {
        try {
            Logger2.logToFile(tag, msg)
            nativeLog(0, "$tag:$msg")
        } catch (ignored: UnsatisfiedLinkError) {}
    }

    fun logTerminal(msg: String?) {
        try {
            LoggerService.logVerbose("TerminalWindow", msg)
            nativeLog(0, "TerminalWindow:$msg")
        } catch (ignored: UnsatisfiedLinkError) {}
    }

    /**
     * eventLock guards eventListener and beepListener in their setters and in the print-file
     * callback.
     */
    val eventLock = Any()
    val stateLock = Any()
    val netLock = Any()
    val sessionLock = Any()
    val resourceLock = Any()
    /**
     * The same object as resourceLock, so holding either one excludes holders of the other.
     */
    @JvmField val listenerLock = resourceLock
    var eventListener: EventListener? = null
    var stateListener: StateListener? = null
    @JvmField var netListener: NetListener? = null
    var errorListener: ErrorListener? = null
    @JvmField var widgetListener: WidgetListener? = null
    @JvmField var beepListener: BeepListener? = null
    @JvmField var callback: ServiceCallback? = null
    /**
     * Assigned in init; any access before init throws UninitializedPropertyAccessException.
     */
    lateinit var wifiManager: WifiManager
    /**
     * The same PreferencesStore instance the property callbacks read; activateLicense writes
     * license values through it.
     */
    val textCodec: PreferencesStore = PreferencesStore.instance
    /**
     * Milliseconds on the SystemClock.elapsedRealtime clock. currentNames treats names as stale
     * once more than 60000 ms have passed since this value.
     */
    var lastFetchTime: Long = 0
    val fetchTask: TaskRunner = TaskRunner(this, 2)
    var fetchThread: Thread? = null
    /**
     * init fills entries 0 and 1 with the Wi-Fi IPv4 address, and entry 2 keeps its initial value
     * unless another writer changes it. currentNames returns this array itself, not a copy.
     */
    var names: Array<String?> = arrayOf("", "", "00:00:00:00:00:02")
    /**
     * Started in the object's init block, so tasks can be posted as soon as the object exists.
     */
    val workerThread = HandlerThread("TNX API Thread")
    val workerHandler: Handler

    @SuppressLint("HardwareIds")
    fun init(context: Context, wl: String?, bridgeId: Int): Int {
        // Must come before any external call, since an unloaded library makes every native method
        // throw UnsatisfiedLinkError.
        System.loadLibrary("zalbevel-jni")
        wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val conn = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifiInfo = wifiManager.connectionInfo
        val ipIntVal = wifiInfo.ipAddress
        val ipString = String.format(Locale.getDefault(),
            "%d.%d.%d.%d",
            ipIntVal and 0xff,
            (ipIntVal shr 8) and 0xff,
            (ipIntVal shr 16) and 0xff,
            (ipIntVal shr 24) and 0xff)
        names[0] = ipString
        names[1] = ipString

        val serialNumber = PreferencesStore.instance.readString("sojpbljdsf")

        // Drops the last character of the app directory path, so "/x/y/" becomes "/x/y", and an
        // empty path stays empty.
        val pDr = CmnFiles.appDirPath().let {
            if (it.isNotEmpty()) it.substring(0, it.length - 1) else ""
        }
        // The !! makes init throw NullPointerException when no external files directory is
        // available.
        val externalFilesDir = context.getExternalFilesDir(null)!!.absolutePath
        Log.i("native", "api: init: s#p#la#lo: #$serialNumber#$pDr#$bridgeId#$wl")
        return nativeInitialize(
            pDr, externalFilesDir, serialNumber, Build.MANUFACTURER, Build.MODEL, bridgeId, wl)
    }

    fun shutdown() {
        // Pending tasks are removed first. quit then stops the looper and join waits for the
        // thread to end, so no queued task runs while the engine is finalized. An interrupt skips
        // the wait.
        workerHandler.removeCallbacksAndMessages(null)

        val localWorkerThread = workerThread
        try {
            localWorkerThread.quit()
            localWorkerThread.join()
        } catch (ignored: InterruptedException) {}

        // UnsatisfiedLinkError is ignored so that shutdown still completes when the library never
        // loaded.
        try {
            // The profile is unloaded before the engine is finalized.
            unloadProfile()
            nativeFinalize()
        } catch (e: UnsatisfiedLinkError) {
            // ignore
        }
    }

    /**
     * Exposed to Java as namesNow(); like ipHostMAC, it reads currentNames and may start a
     * refresh.
     */
    @JvmName("namesNow") fun getNames() = currentNames

    val ipHostMAC get() = currentNames

    val currentNames: Array<String?>
        get() {
            // Example: with lastFetchTime 10000 and the clock at 75000, 65000 exceeds 60000, so a
            // new fetch thread starts, but only if fetchThread is null. The init block sets
            // fetchThread, so a refresh depends on the fetch task clearing it. The caller gets the
            // current array without waiting.
            if (SystemClock.elapsedRealtime() - lastFetchTime > 60000 && fetchThread == null) {
                fetchThread = Thread(fetchTask)
                fetchThread!!.start()
            }
            return names
        }

    val isLicensed: Boolean
        get() {
            // Licensed when the native license type is positive or when profile 100 has
            // General.Licensed set. The property is read in both cases.
            val value = getConfigPropBoolean(100, "General.Licensed")
            return getLicenseType() > 0 || value
        }

    fun isRegistered() = isLicensed

    // Engine data of a loaded process; the voice folder is null when the process has none.
    class ProcessInfo(@JvmField val voicePath: String?)

    /**
     * processId is passed as the profile index when reading VoiceConfigPath.
     */
    fun getProcessInfo(processId: Int) = ProcessInfo(getConfigPropString(processId, "VoiceConfigPath"))

    fun activateLicense(rc: String?, ak: String?): Boolean {
        /**
         * Values are stored only when the native check accepts them, and nothing is written on
         * failure. keyset joins rc, config.muid and ak with '#', so rc "A", muid "M" and ak "K"
         * give "A#M#K".
         */
        val valid = setLicense(rc, ak)
        if (valid) {
            val config = ConfigurationManager.instance
            config.setLicenseRc(rc)
            config.licenseAk = ak
            textCodec.writeString("sasdfho33a", rc)
            textCodec.writeString("s\u00f1d2asdo8a", ak)
            val keyset = "$rc#${config.muid}#$ak"
            textCodec.writeString("sqdlfho82b", keyset)
        }
        return valid
    }

    fun setEventListener(l: ProfileEventListener) {
        synchronized(eventLock) { eventListener = l }
    }

    fun setNetListener(l: NetListener) {
        synchronized(netLock) { netListener = l }
    }

    fun setBeepListener(l: BeepListener) {
        // Uses eventLock, not a lock of its own, so it excludes setEventListener and print-file
        // delivery.
        synchronized(eventLock) { beepListener = l }
    }

    fun setCallback(c: ServiceCallback) {
        // Assigned without taking any lock, unlike the other setters.
        callback = c
    }

    /* jni stubs */
    external fun getLabel(labelId: Int): String?

    external fun getGlobalVarStr(scope: String?, name: String?): String?

    external fun getGlobalVarInt(scope: String?, name: String?): Int

    external fun getGlobalVarBool(scope: String?, name: String?): Boolean

    external fun setGlobalVarStr(scope: String?, name: String?, value: String?): Boolean

    external fun setGlobalVarInt(scope: String?, name: String?, value: Int): Boolean

    external fun setGlobalVarBool(scope: String?, name: String?, value: Boolean): Boolean

    external fun userLogAppend(text: String?, level: Int): Boolean

    external fun sendOnBroadcastReceived(action: String?, payload: String?): Boolean

    external fun widgetFormSubmit(formId: String?, foo: String?, actionEvent: String?, payload: String?): Boolean

    external fun widgetButtonClick(command: String?, arg1: String?, arg2: String?): Boolean

    external fun widgetAttributeResult(result: String?): Boolean

    external fun sendCalibrateDone(): Boolean

    interface StateListener

    interface NetListener

    interface ErrorListener {
        fun handleApiError(host: Int, type: Int, level: Int, timeout: Int, text: String?, file: String?, processId: Int)
    }

    interface EventListener

    interface ProfileEventListener : EventListener {
        fun onProfileEvent(what: Int, arg1: Int, arg2: Int, arg3: Int, path: String?, origpath: String?)
    }

    interface BeepListener {
        fun onPlayBeep(name: String?, loop: Int, volume: Int)
    }

    interface ServiceCallback {
        fun postError(level: Int, timeout: Int, text: String?, title: String?)
        fun notifyHostChange(host: HostConnection?)
        fun broadcastScanBeep(beep: EmulationCommonScannerBeep)
    }

    interface WidgetListener

    /**
     * Runs on first access to the object. Starting the fetch thread here means the first
     * currentNames read starts no second fetch while fetchThread stays set. workerThread must be
     * started before looper is read, because a HandlerThread that is not alive returns a null
     * looper.
     */
    init {
        fetchThread = Thread(fetchTask)
        fetchThread!!.start()
        workerThread.start()
        workerHandler = Handler(workerThread.looper)
    }
}
