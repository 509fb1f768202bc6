/*
 * Runs as a foreground Android service that holds the shared session state: the current host, the
 * host connection list, a queue of pending error messages and the registered scanner clients.
 * Errors reported through handleApiError are queued under ERROR_LOCK and announced on EventBus,
 * and pollErrorMessage later takes them out one by one. When a connected host's session drops
 * behind a retrying proxy, ServiceHandler runs self-reposting loops that reconnect and beep until
 * stopProxyAutoReconnect cancels them; the same handler polls the Wi-Fi signal. Barcodes go to the
 * api directly or through the FIFO scan queue. onCreate sets up several fields, receivers and
 * bindings that onDestroy later releases.
 */
package com.zalbevel.emulator.service

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.graphics.Color
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Message
import com.google.gson.Gson
import com.daltevio.libraries.scanner.params.HubMessage
import com.daltevio.library.json.zalbevel.process.emulation.EmulationCommonScannerBeep
import com.obvitro.common.LoggerService
import com.zalbevel.coreapi.ZalbeVelApi
import com.zalbevel.emulator.BroadcastResponseReceiver
import com.zalbevel.emulator.R
import com.zalbevel.emulator.configuration.APIErrorMessage
import com.zalbevel.emulator.configuration.Profile
import com.zalbevel.emulator.events.UIEventCreateErrorMessage
import com.zalbevel.emulator.events.UIEventErrorOccurred
import com.zalbevel.emulator.events.UIEventErrorRemove
import com.zalbevel.emulator.events.UIEventWifiStatus
import com.zalbevel.emulator.service.listeners.OnNetworkEventListener
import config.ConfigurationManager
import config.HostConnection
import app.connection.BarScanner
import app.connection.ScannerManager2
import device.DeviceStateHolder
import org.greenrobot.eventbus.EventBus
import app.feedback.BeepPlayer
import app.feedback.DeferredNotifier
import app.feedback.ScanQueue
import app.fileevents.FileListenerHandler
import fr.daltevio.libraries.scanner.ScannerManager
import fr.daltevio.libraries.scanner.ScannerManagerService
import hosts.PrinterStatusListener
import app.logging.LogRotator
import androidx.core.app.NotificationCompat
import app.printer.PrinterHandler
import app.remotedisplay.RemoteDisplay
import app.sslproxy.SslProxyProvider
import app.terminal.TerminalWindow2
import app.tunnel.SshManager
import logging.Logger2
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.TimeUnit

open class EmulatorService : Service(), ZalbeVelApi.ErrorListener, ZalbeVelApi.ServiceCallback {

    /**
     * Read with !! by dispatchBarcode and broadcastScanBeep, so setProfile must be given a
     * non-null profile before scans or beeps arrive.
     */
    @JvmField var profile: Profile? = null
    @JvmField var sslProxy: SslProxyProvider? = null
    @JvmField var sshProxy: SshManager? = null
    /**
     * The host whose session is shown. switchHost reads it with !!, so it must be set before the
     * first switch; postError falls back to session -1 while it is null.
     */
    @JvmField var currentHost: HostConnection? = null
    /**
     * Session id of the host that was shown before the last switchHost; -1 after onCreate until
     * the first switch.
     */
    @JvmField var previousHostId = 0
    /**
     * Buffers scans when FIFO scanning is on. dispatchBarcode reads and changes it only while
     * holding ScanQueue.lock.
     */
    val fifoScanManager: ScanQueue = ScanQueue()
    @JvmField var hostTask: TerminalWindow2.HostChangeListener? = null
    lateinit var fileWatchers: FileListenerHandler
    @JvmField var printerStatusListener: PrinterStatusListener? = null
    @JvmField var networkListener: OnNetworkEventListener? = null
    @JvmField var terminalWindow: TerminalWindow2? = null
    @JvmField var clientRegistry: ScannerManager2? = null
    /**
     * With lastErrorTime, lets enqueueErrorMessage drop an identical text that repeats within 399
     * ms.
     */
    var lastErrorText = ""
    /**
     * Pending errors in arrival order. Every read or change of its contents in this class happens
     * under ERROR_LOCK.
     */
    lateinit var errorMessages: ArrayList<APIErrorMessage>
    lateinit var appSettings: ConfigurationManager
    var lastErrorTime: Long = 0
    lateinit var api: ZalbeVelApi
    /**
     * While true, each MESSAGE_PROXY_CHECK beeps and reposts itself; false ends that loop at its
     * next run.
     */
    var proxyActive = false
    /**
     * Gates MESSAGE_RECONNECT_HOST: a pending reconnect message that finds this false does nothing
     * and is not reposted.
     */
    var proxyAutoReconnect = false
    /** From onCreate to onDestroy. */
    @JvmField var running = false
    /**
     * Removed from the handler on every notifyHostChange call.
     */
    val reconnectTask: DeferredNotifier = DeferredNotifier(this, 1)
    var remoteDisplay: RemoteDisplay? = null
    var wifiLogger: LogRotator? = null
    @JvmField var scannerManager: ScannerManager? = null
    lateinit var responseReceiver: BroadcastResponseReceiver
    lateinit var receiverThread: DeviceStateHolder
    /**
     * Created during construction; Handler() attaches to the looper of the thread that builds the
     * service.
     */
    @JvmField val handler: ServiceHandler = ServiceHandler(this)
    /**
     * null makes getConnectedCount return 0 and stops handleApiError from finding a lost host.
     */
    @JvmField var connections: ArrayList<HostConnection>? = null
    lateinit var printerHandler: PrinterHandler

    companion object {
        /**
         * Message codes for ServiceHandler; each loop reposts a new message with its own code.
         */
        private const val MESSAGE_WIFI_STATUS = 10007
        private const val MESSAGE_PROXY_CHECK = 10008
        private const val MESSAGE_RECONNECT_HOST = 10009

        /**
         * Delays in milliseconds: 3000 between proxy beeps, 5000 between Wi-Fi polls.
         */
        val PROXY_CHECK_DELAY = TimeUnit.SECONDS.toMillis(3)
        val WIFI_POLL_DELAY = TimeUnit.SECONDS.toMillis(5)
        /**
         * Guards errorMessages.
         */
        val ERROR_LOCK = Any()
        val STATE_LOCK = Any()

        /**
         * Static so that playBeep can be called without a service instance; playBeep does nothing
         * while it is null, before onCreate and after onDestroy.
         */
        @JvmField var beepPlayer: BeepPlayer? = null

        @JvmStatic fun playBeep(type: Int) {
            beepPlayer?.beep(type)
        }
    }

    /**
     * Holds the service weakly, so queued delayed messages don't keep a destroyed service
     * reachable; once it has been collected, messages are dropped.
     */
    class ServiceHandler(activity: EmulatorService) : Handler() {
        private val activityReference: WeakReference<EmulatorService> = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            val service: EmulatorService = activityReference.get() ?: return
            val svcHandler = service.handler
            var nextMsg: Message
            when (msg.what) {
                MESSAGE_PROXY_CHECK -> {
                    // The loop ends when proxyActive is cleared or no host is current; otherwise
                    // it beeps type 4 and runs again PROXY_CHECK_DELAY later.
                    if (!service.proxyActive || service.currentHost == null) return
                    playBeep(4)
                    nextMsg = Message.obtain(svcHandler, MESSAGE_PROXY_CHECK)
                    svcHandler.sendMessageDelayed(nextMsg, PROXY_CHECK_DELAY)
                    return
                }
                // Repeats a reconnect request for the host carried in the message every
                // host.proxyRetryTimeout milliseconds until proxyAutoReconnect is cleared.
                MESSAGE_RECONNECT_HOST -> {
                    if (!service.proxyAutoReconnect) return
                    // The host travels in msg.obj; any other payload ends the loop silently.
                    val host = msg.obj as? HostConnection ?: return
                    service.api.reconnectHostAsync(host.sessionId)
                    nextMsg = Message.obtain(svcHandler, MESSAGE_RECONNECT_HOST, host)
                    svcHandler.sendMessageDelayed(nextMsg, host.proxyRetryTimeout.toLong())
                }
                MESSAGE_WIFI_STATUS -> {
                    // Sticky, so a subscriber that registers later still receives the latest
                    // level. Any type other than 1 yields the 0..4 level, and type 1 yields raw
                    // RSSI.
                    val signal = UIEventWifiStatus(service.getWifiSignal(2))
                    EventBus.getDefault().postSticky(signal)
                    val rssi = service.getWifiSignal(1)
                    val quality = service.getWifiSignal(2)
                    val logger = service.wifiLogger
                    if (logger != null) {
                        // The log line is written only while wifiLogger is set, but the poll
                        // repeats either way; it stops only when startWifiMonitor removes it.
                        logger.logger.info("Signal level: " + quality + " <--> RSSI value: " + rssi)
                    }
                    nextMsg = Message.obtain(svcHandler, MESSAGE_WIFI_STATUS)
                    svcHandler.sendMessageDelayed(nextMsg, WIFI_POLL_DELAY)
                    return
                }
                else -> return
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        running = true
        EventBus.getDefault().register(this)
        api = ZalbeVelApi.instance
        // The listener is assigned while holding the api's sessionLock, the same monitor that
        // other holders of that lock synchronize on.
        synchronized(ZalbeVelApi.sessionLock) {
            api.errorListener = this
        }
        api.setCallback(this)
        clientRegistry = ScannerManager2()
        receiverThread = DeviceStateHolder(this)
        // onDestroy unregisters this holder's receiver and interrupts the thread.
        receiverThread.start()
        lastErrorTime = 0
        lastErrorText = ""
        proxyActive = false
        proxyAutoReconnect = false
        remoteDisplay = null
        wifiLogger = null
        fileWatchers = FileListenerHandler()
        hostTask = null
        networkListener = null
        terminalWindow = null
        printerStatusListener = null
        previousHostId = -1
        responseReceiver = BroadcastResponseReceiver()
        // One receiver serves both actions; onDestroy unregisters it.
        registerReceiver(responseReceiver, IntentFilter("com.zalbevel.emulator.action.RESPONSE").apply {
            addAction("com.zalbevel.bt_pairing.action.STATUS")
        })
        errorMessages = ArrayList()
        beepPlayer = BeepPlayer(this)

        var channelId = ""
        // Notification channels exist only from Android O; on earlier versions NotificationCompat
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = getString(R.string.app_name) + " " + getString(R.string.service_running)
            val importance = NotificationManager.IMPORTANCE_NONE
            channelId = "ZalbeVelChannel"
            val channel = NotificationChannel(channelId, channelName, importance)
            channel.lightColor = Color.BLUE
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            val mgr = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            mgr?.createNotificationChannel(channel)
        }

        val mBuilder = NotificationCompat.Builder(this, channelId)
        mBuilder.setOngoing(true)
        // Notification texts are capped at 5120 characters
        mBuilder.setContentTitle(getString(R.string.app_name))
        mBuilder.setContentText("Version: 1.1.0")
        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
        mBuilder.setPriority(-2)
        mBuilder.setCategory("service")

        // Keeps the service in the foreground with an ongoing notification; stopForeground(true)
        // in onDestroy removes it.
        startForeground(0x65, mBuilder.build())
        // Bind to the ScannerManagerService
        val scannerService = Intent(this, ScannerManagerService::class.java)
        // Started as well as bound, so it lives independently of this binding. scannerManager
        // stays null until onServiceConnected runs asynchronously.
        startService(scannerService)
        bindService(scannerService, scannerConnection, Context.BIND_IMPORTANT)
    }

    fun setProfile(p: Profile?) {
        profile = p
    }

    fun startRemoteDisplay(type: RemoteDisplay.RespondType) {
        // Created on first use and kept. stop2 does not clear the field, so later starts reuse the
        // same instance.
        val display = remoteDisplay ?: RemoteDisplay(this as ZalbeVelService).also { remoteDisplay = it }
        display.start(type)
    }

    fun stopRemoteDisplay() {
        remoteDisplay?.stop2()
    }

    /**
     * Reconnects the host every proxyRetryTimeout ms (its proxy's retry timeout), beeping every
     * PROXY_CHECK_DELAY when the proxy asks for it, until stopProxyAutoReconnect().
     */
    fun startProxyAutoReconnect(host: HostConnection) {
        proxyActive = host.proxyBeepOnRetry
        proxyAutoReconnect = true
        // Clearing pending messages first keeps a repeated call from running two reconnect or beep
        // loops at once.
        handler.removeMessages(MESSAGE_RECONNECT_HOST, host)
        handler.removeMessages(MESSAGE_PROXY_CHECK)
        // The first reconnect waits a full timeout while the beep check runs at once. For example,
        // with proxyRetryTimeout 10000 and beeping on, reconnects fire at 10 s and 20 s, and beeps
        // at 0 s, 3 s, 6 s and so on.
        handler.sendMessageDelayed(Message.obtain(handler, MESSAGE_RECONNECT_HOST, host), host.proxyRetryTimeout.toLong())
        handler.sendEmptyMessage(MESSAGE_PROXY_CHECK)
    }

    /**
     * The session is back: the auto-reconnect stops and the window shows the host again.
     */
    fun resumeSession() {
        stopProxyAutoReconnect()
        currentHost?.let { notifyHostChange(it) }
    }

    /**
     * Cancels the loops for every host, not just one: both message codes are removed without an
     * object filter.
     */
    fun stopProxyAutoReconnect() {
        LoggerService.d("ZalbeVelServiceBase", "proxies: stopProxyAutoReconnect()")
        proxyActive = false
        proxyAutoReconnect = false
        handler.removeMessages(MESSAGE_PROXY_CHECK)
        handler.removeMessages(MESSAGE_RECONNECT_HOST)
        // Removes the oldest queued error; the returned message is discarded. Both this and the
        // next line run from onDestroy too, so appSettings must be set by then.
        pollErrorMessage()
        appSettings.inputBlocked = false
    }

    /**
     * A null host or the current session id is a no-op. For example, if session 3 is current and
     * host 5 arrives, previousHostId becomes 3, process 5 becomes visible and listeners are told.
     */
    fun switchHost(host: HostConnection?) {
        if (host == null) return
        val oldSessionId = currentHost!!.sessionId
        val newSessionId = host.sessionId
        if (newSessionId == oldSessionId) return
        previousHostId = oldSessionId
        currentHost = host
        api.setVisibleProcess(newSessionId)
        notifyHostChange(host)
    }

    /**
     * Always cancels a pending poll first; a null profile or one without isWiFiSignal leaves
     * monitoring stopped. Otherwise the first poll runs at once and then every WIFI_POLL_DELAY.
     */
    fun startWifiMonitor(profile: Profile?) {
        handler.removeMessages(MESSAGE_WIFI_STATUS)
        if (profile != null && profile.isWiFiSignal) {
            val msg = Message.obtain(handler, MESSAGE_WIFI_STATUS)
            handler.removeMessages(MESSAGE_WIFI_STATUS)
            handler.sendMessage(msg)
        }
    }

    /**
     * A null text falls back to string 295 from appSettings when isReplaceable is true, or 292
     * otherwise. The message goes straight to the UI by event and is never put in errorMessages.
     */
    fun createErrorMessage(text: String?, host: Int, isReplaceable: Boolean) {
        val message: String = text
            ?: appSettings.getString2(if (isReplaceable) 295 else 292)
        val error = APIErrorMessage(host, 2, 2, 0, message, 0)
        error.enableSwitchHostOrClose()
        EventBus.getDefault().post(UIEventCreateErrorMessage(error))
    }

    /**
     * Takes the oldest message under the lock, or null when the queue is empty. A message with a
     * timeout from 1 to 9 gets resetTimeout (5 is reset; 0 or 10 are left as they are).
     */
    fun pollErrorMessage(): APIErrorMessage? {
        var first: APIErrorMessage?
        synchronized(ERROR_LOCK) { first = if (errorMessages.isEmpty()) null else errorMessages.removeAt(0) }
        if (first != null && first!!.timeout > 0 && first!!.timeout < 10) {
            first!!.resetTimeout()
        }
        return first
    }

    /**
     * Counts entries whose connected flag is set.
     */
    fun getConnectedCount(): Int {
        val hosts = connections ?: return 0
        var count = 0
        for (host in hosts) {
            if (host.connected) {
                count++
            }
        }
        return count
    }

    /**
     * Returns 0 when there is no WifiManager. Type 1 returns the raw RSSI; any other type returns
     * calculateSignalLevel over 5 levels, which is 0 to 4.
     */
    fun getWifiSignal(type: Int): Int {
        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        if (wifiManager == null) {
            return 0
        }
        val connectionInfo = wifiManager.connectionInfo
        if (type == 1) {
            return connectionInfo.rssi
        }
        return WifiManager.calculateSignalLevel(connectionInfo.rssi, 5)
    }

    /**
     * Returning null means clients cannot bind to this service; it runs only through being
     * started.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // START_STICKY asks the system to recreate the service after it is killed, and then
        // onStartCommand may receive a null intent.
        return START_STICKY
    }

    /**
     * scannerManager is filled in once the bind completes; a disconnect leaves the old reference
     * in place.
     */
    val scannerConnection: ServiceConnection = object : ServiceConnection {
        @SuppressLint("MissingPermission")
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // Cast the IBinder and get the scanner
            val binder = service as ScannerManagerService.LocalBinder
            scannerManager = binder.service.scannerManager
        }

        override fun onServiceDisconnected(name: ComponentName) {
        }
    }

    override fun onDestroy() {
        running = false
        LoggerService.d("ZalbeVelServiceBase", "service: onDestroy()")
        val connectionMon = remoteDisplay
        connectionMon?.stop2()
        if (scannerManager != null) {
            // Released and cleared before the scanner service is unbound and stopped further down.
            scannerManager!!.release()
            scannerManager = null
        }
        val watchIter: Iterator<Map.Entry<String, FileListenerHandler.ListenerEntry>> =
            fileWatchers.listeners.entries.iterator()
        while (watchIter.hasNext()) {
            val watch = watchIter.next().value
            // Each watcher loses its listener before it stops watching, and then the map is
            // emptied.
            watch.listener = null
            watch.observer.stopWatching()
        }
        fileWatchers.listeners.clear()
        receiverThread.context.unregisterReceiver(receiverThread.receiver)
        receiverThread.interrupt()
        unbindService(scannerConnection)
        stopService(Intent(this, ScannerManagerService::class.java))
        printerHandler.context.unregisterReceiver(printerHandler.receiver)
        unregisterReceiver(responseReceiver)
        EventBus.getDefault().unregister(this)
        // Removes the pending proxy messages from the handler.
        stopProxyAutoReconnect()
        if (wifiLogger != null) {
            LoggerService.d("ZalbeVelServiceBase", "wifis: deactivateWifiLog()")
            if (wifiLogger!!.fileHandler != null) {
                wifiLogger!!.fileHandler!!.flush()
                wifiLogger!!.fileHandler!!.close()
                wifiLogger!!.fileHandler = null
            }
            wifiLogger = null
        }
        if (beepPlayer != null) {
            beepPlayer!!.soundPool.release()
            // isMemor10 chooses which player to release: mediaPlayer when it is true,
            // headsetSoundPool when it is false.
            if (beepPlayer!!.isMemor10) {
                beepPlayer!!.mediaPlayer.stop()
                beepPlayer!!.mediaPlayer.release()
            } else {
                beepPlayer!!.headsetSoundPool.release()
            }
            // Clearing the static makes playBeep a no-op after destruction.
            beepPlayer = null
        }
        stopForeground(true)
        super.onDestroy()
    }

    fun enqueueErrorMessage(msg: APIErrorMessage) {
        LoggerService.d("ZalbeVelServiceBase", "sendAPIErrorMessage(): " + msg.message)
        // Drops a repeated text only when input is not blocked. A dropped message does not update
        // lastErrorTime: "X" at 1000 ms is queued, "X" at 1300 ms (diff 300) is dropped, and "X"
        // at 1450 ms (diff 450) is queued.
        val timeDiff = System.currentTimeMillis() - lastErrorTime
        if (timeDiff < 399 &&
            !appSettings.isInputBlocked &&
            lastErrorText == msg.message) {
            api.logError("ZalbeVelServiceBase", "Same message sent twice, ignored: " + timeDiff + ": "
                    + msg.message)
            return
        }
        synchronized(ERROR_LOCK) { errorMessages.add(msg) }
        lastErrorTime = System.currentTimeMillis()
        lastErrorText = msg.message
        // The event carries no message. The message stays in errorMessages until pollErrorMessage
        // removes it.
        EventBus.getDefault().post(UIEventErrorOccurred())
    }

    fun showErrorResource(resId: Int, host: Int) {
        showErrorMessage(host, appSettings.getString2(resId))
    }

    fun showErrorMessage(host: Int, text: String?) {
        postError(2, host, text, null)
    }

    final override fun handleApiError(host: Int, type: Int, level: Int, timeout: Int, text: String?, file: String?, processId: Int) {
        // Level 99 removes the first queued message whose errorId equals processId.
        // UIEventErrorRemove is posted even when nothing matched.
        if (level == 99) {
            synchronized(ERROR_LOCK) {
                for (i in errorMessages.indices) {
                    if (errorMessages[i].errorId == processId) {
                        errorMessages.removeAt(i)
                        break
                    }
                }
            }
            EventBus.getDefault().post(UIEventErrorRemove(processId))
        } else {
            val msg = APIErrorMessage(host, type, level, timeout, text, processId)
            if (file != null) {
                msg.setTitle(file)
            }
            // The session of a connected host went down: the user retries or closes it, or, behind
            // a proxy that retries, the service reconnects while the message shows.
            val lost = connections?.firstOrNull { it.sessionId == host && it.connected }
            if (lost != null && api.getProcessConnectionState(host) != 1) {
                if (lost.proxyOn && lost.proxyAutoRetry) {
                    msg.enableMuteAndProxy()
                    // The caller's text is replaced by string 266 from appSettings.
                    msg.setMessage(appSettings.getString2(266))
                    msg.resetTimeout()
                    startProxyAutoReconnect(lost)
                } else {
                    msg.enableRetryConnectToHost()
                }
            }
            // The message still passes through the duplicate filter in enqueueErrorMessage, so a
            // proxy loop may start even if the message itself is dropped.
            enqueueErrorMessage(msg)
        }
    }

    final override fun postError(level: Int, timeout: Int, text: String?, title: String?) {
        // Attaches the error to the current session, or to -1 when no host is current, with type 2
        // and processId 0.
        handleApiError(currentHost?.sessionId ?: -1, 2, level, timeout, text, title, 0)
    }

    final override fun notifyHostChange(host: HostConnection?) {
        LoggerService.e("ZalbeVelServiceBase", "connections: notifyHostChange(): " + host)
        // Cancels any pending reconnectTask before either branch runs.
        handler.removeCallbacks(reconnectTask)
        if (host == null) {
            if (hostTask != null) {
                // With no host, a DeferredNotifier is posted only when hostTask is set.
                handler.post(DeferredNotifier(this, 0))
            }
        } else {
            val listener = networkListener
            if (listener != null) {
                (listener as TerminalWindow2.NetworkEventHandler).onHostChanged(host.sessionId)
            }
        }
    }

    fun dispatchBarcode(symbology: Int, barcode: String) {
        Logger2.log(
            "ZalbeVelServiceBase", String.format(Locale.getDefault(),
                "scanners: sendBarcode(): %d: %s - %s", symbology,
                Logger2.symbologyName(symbology), ScanQueue.escapeControlChars(barcode)))
        // There are three routes: no FIFO goes through the api; FIFO set but the manager disabled
        // goes straight through ScanQueue.api; an enabled manager sends directly or queues.
        if (profile!!.profileMain.scanner.fifoScan) {
            if (fifoScanManager.enabled) {
                synchronized(ScanQueue.lock) {
                    // A scan is sent directly only if nothing is queued and the last direct scan
                    // is older than the last send. For example, lastScanTime 100 and lastSendTime
                    // 200 send it and set lastScanTime to now; a second scan before the next send
                    // finds lastScanTime ≥ lastSendTime and is queued.
                    if (fifoScanManager.scanQueue.isEmpty() &&
                        fifoScanManager.lastScanTime < fifoScanManager.lastSendTime) {

                        fifoScanManager.lastScanTime = System.currentTimeMillis()
                        Logger2.log("FIFOScanManager",
                            "scanners: newScan(): direct: $symbology: $barcode")
                        ScanQueue.api.sendBarcode(symbology, barcode)
                    } else {
                        LoggerService.d("FIFOScanManager",
                            "scanners: newScan(): saving: $symbology: $barcode")
                        val entry = ScanQueue.ScanEntry()
                        entry.timestamp = System.currentTimeMillis()
                        entry.symbology = symbology
                        entry.barcodeData = barcode
                        fifoScanManager.scanQueue.addLast(entry)
                    }
                }
            } else {
                Logger2.log("FIFOScanManager",
                    "scanners: sendBarcode(): $symbology: ${ScanQueue.escapeControlChars(barcode)}")
                ScanQueue.api.sendBarcode(symbology, barcode)
            }
        } else {
            api.sendBarcode(symbology, barcode)
        }
    }

    final override fun broadcastScanBeep(beep: EmulationCommonScannerBeep) {
        // Every registered scanner receives the same Gson JSON of the whole beep.
        val beepJson = Gson().toJson(beep)
        clientRegistry!!.scanners.forEach { it.onMessage(beepJson) }
        // When Bluetooth SPP is on, only the spp part is forwarded, as a HubMessage broadcast.
        if (profile!!.profileMain.scanner.bluetoothSPP.on) {
            val msg = HubMessage(50050)
            msg.data1 = Gson().toJson(beep.spp)
            msg.sendBroadcast(this, "com.zalbevel.bt_pairing.action.JSON")
        }
    }

    fun registerClient(scanner: BarScanner) {
        val registry = clientRegistry!!
        val clients = registry.scanners
        // A client with the same id replaces the previous one
        for (client in clients) {
            // A client with the same tag is told it is disconnected and removed; the break leaves
            // at most one removed, and it also stops iteration right after the list changes.
            if (scanner.tag == client.tag) {
                client.onDisconnected()
                clients.remove(client)
                break
            }
        }
        // The new client shares the registry's listener before connecting.
        scanner.listener = registry.listener
        clients.add(scanner)
        scanner.connectDefault()
    }

}
