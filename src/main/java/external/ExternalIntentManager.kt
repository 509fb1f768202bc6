/*
 * Shuts the whole application down when either a shutdown broadcast arrives or a shutdown file is
 * created. The constructor registers ShutdownReceiver on the service and adds a file observer
 * entry to the service's fileWatchers, keyed by absolute path. Both triggers end in shutDown.
 * shutDown removes that watcher entry, stops its observer and then calls app.shutDownAll, so the
 * file watch does not outlive the shutdown.
 */
package external

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.FileObserver
import android.os.Handler
import android.os.Looper
import com.obvitro.common.LoggerService
import com.zalbevel.emulator.application.TnxApplication
import com.zalbevel.emulator.service.ZalbeVelService
import app.connection.TaskRunner
import app.dialogs.ZalbeVelUtil
import app.fileevents.FileCreateObserver
import app.fileevents.FileListenerHandler
import app.fileevents.PathObserver
import logging.Logger2
import java.io.File

class ExternalIntentManager(mApp: TnxApplication) {
    /**
     * Receiver class to handle the com.zalbevel.emulator.external.SHUTDOWN intent.
     */
    inner class ShutdownReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action ?: return
            when (action) {
                "com.zalbevel.emulator.external.SHUTDOWN" -> shutDown(this@ExternalIntentManager, true)
            }
        }
    }

    /**
     * Reacts only to creation of a file named exactly "shutdown.tnx"; deletions and other events
     * are ignored.
     */
    private inner class ShutdownFileListener : FileListenerHandler.FileEventListener {
        override fun onFileCreated(parent: File, path: String) {
            if (path == "shutdown.tnx") {
                // The file is removed before shutting down, so it cannot trigger a second
                // shutdown.
                File(parent, path).delete()
                shutDown(this@ExternalIntentManager, false)
            }
        }

        override fun onFileDeleted(parent: File, path: String) {
            // Ignore
        }

        override fun onFileAnyEvent(parent: File, path: String) {
            // Ignore
        }
    }

    @JvmField var shutdownReceiver: ShutdownReceiver? = null
    val app: TnxApplication
    /**
     * Taken from the application; the constructor and shutDown both dereference it with !!, so a
     * missing service throws.
     */
    @JvmField val service: ZalbeVelService?
    var listener : FileListenerHandler.FileEventListener?=null
    init {
        app = mApp
        service = mApp!!.service
        listener = ShutdownFileListener()
        if (shutdownReceiver == null) {
            shutdownReceiver = ShutdownReceiver()
            val filter = IntentFilter("com.zalbevel.emulator.external.SHUTDOWN")
            service!!.registerReceiver(shutdownReceiver, filter)

            // Registering shutdown file observer: if a file named "shutdown.tnx" is created in the watched folder, the app shuts down.
            var registered = false
            // Any shutdown file left from earlier is deleted first, so the new observer does not
            // act on a stale file. A failed delete is only logged.
            val shutdownFile = File(ZalbeVelUtil.getShutdownPath(false))
            if (shutdownFile.exists() && !shutdownFile.delete()) {
                LoggerService.logError(TAG, "external: registerShutDownFileListener(): error removing the shutdown file.")
            }

            val path=ZalbeVelUtil.getShutdownPath(true)
            val shutdownObserverFile = File(path)
            val fileWatchers = service.fileWatchers
            val p = shutdownObserverFile.absolutePath
            val listeners: MutableMap<String, FileListenerHandler.ListenerEntry> = fileWatchers.listeners
            // Entries are keyed by absolute path, so a second manager for the same path only logs
            // and leaves the existing observer in place.
            if (listeners.containsKey(p)) {
                LoggerService.logWarning("FileListenerHandler", "fileObserver: addFileObserver(): already added: $p")
            } else {
                Logger2.logInfo("FileListenerHandler", "fileObserver: addFileObserver(): registering: $p")
                val listenerEntry = FileListenerHandler.ListenerEntry()
                listenerEntry.listener = listener
                val observer: FileObserver
                // On Android Q and later a FileCreateObserver is built from the File; on earlier
                // versions a PathObserver is built from the path string.
                observer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) FileCreateObserver(fileWatchers, shutdownObserverFile, shutdownObserverFile) else PathObserver(fileWatchers, shutdownObserverFile, shutdownObserverFile.absolutePath)
                // The observer is handed to a TaskRunner with argument 1, posted to the main
                // looper 333 ms later rather than run at once.
                Handler(Looper.getMainLooper()).postDelayed(TaskRunner(observer, 1), 333)
                listenerEntry.observer = observer
                listeners.put(p, listenerEntry)
                registered = true
            }
            if (!registered) LoggerService.logError(TAG, "external: registerShutDownFileListener(): couldn't register shutdown FileObserver")
        }
    }

    companion object {
        @JvmStatic
        fun shutDown(manager: ExternalIntentManager ,received: Boolean) {
            Logger2.logInfo(TAG, "external: shutDown(): " + (if (received) "received: com.zalbevel.emulator.external.SHUTDOWN" else "found shutdown file: " + ZalbeVelUtil.getShutdownPath(false)))

            val fileWatchers = manager.service!!.fileWatchers
            val f = File(ZalbeVelUtil.getShutdownPath(true))
            // Removing by the same absolute-path key as in registration means a second shutDown
            // finds no entry and skips the cleanup.
            val listenerEntry = fileWatchers.listeners.remove(f.absolutePath)
            if (listenerEntry != null) {
                listenerEntry.listener = null
                listenerEntry.observer.stopWatching()
            }
            manager.app.shutDownAll()
        }

        private const val TAG = "ExternalIntentManager"
    }
}
