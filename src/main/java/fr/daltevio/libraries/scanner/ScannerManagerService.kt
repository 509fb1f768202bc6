/*
 * Bound service that owns a single ScannerManager, created on the first read of scannerManager and
 * released when the service is destroyed. In-process clients bind, receive a LocalBinder and read
 * its service property to reach this instance. Every binder and accessor call shares that one
 * manager until onDestroy.
 */
package fr.daltevio.libraries.scanner

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.util.Log
import androidx.annotation.Keep

class ScannerManagerService : Service() {

    /* VARS */
    private var scannerManagerInstance: ScannerManager? = null

    /* OVERRIDE */
    override fun onBind(intent: Intent): LocalBinder {
        return LocalBinder()
    }

    override fun onDestroy() {
        Log.i(TAG, "scanners: onDestroy()")
        // The manager is released before the field is nulled, so a later getter call builds a
        // fresh manager instead of returning a released one.
        scannerManagerInstance?.release()
        scannerManagerInstance = null
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.i(TAG, "scanners: onStartCommand()")
        // START_STICKY asks the system to recreate the service if its process is killed while
        // started.
        return START_STICKY
    }

    /* ACCESSORS */
    @get:Keep
    val scannerManager: ScannerManager
        get() {
            // The manager is built lazily, and each later call returns the same instance.
            if (scannerManagerInstance == null) {
                scannerManagerInstance = ScannerManager(this)
            }
            return scannerManagerInstance as ScannerManager
        }

    @Keep
    inner class LocalBinder : Binder() {
        val service: ScannerManagerService
            get() = this@ScannerManagerService
    }

    companion object {
        /* CONSTS */
        private const val TAG = "ScannerManagerService"
    }
}
