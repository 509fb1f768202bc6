/*
 * Base for scanner back ends that share a main-thread Handler, two timeout Runnables and a
 * transparent helper activity. startTransparentActivity registers an ActivityReceiver and launches
 * the activity. The activity's lifecycle broadcasts then arm or cancel the inactivity timer, while
 * addFailSafeForMultiScanners arms the not-connecting timer instead. Both timers end in
 * onScannerProblem, which subclasses implement. stopTransparentActivity cancels the timers,
 * unregisters the receiver and broadcasts an EXIT action. That action is built from the same
 * package name and scannerType, so sender and activity must agree on that naming.
 */
package fr.daltevio.libraries.scanner

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import scanner.ConfigurationCallback
import devices.Manufacturers

abstract class BaseScanner constructor(
    private val context: Context,
    private val bluetoothAdapter: BluetoothAdapter? = null
) {
    /**
     * scannerType is part of every intent action and category built here, and the value "Zebra"
     * selects the Zebra activity class.
     */
    abstract val scannerType: String

    internal abstract val version: String

    /**
     * When set, the helper activity is started from it with no transition; when null, context is
     * used with new-task flags.
     */
    internal var activity: Activity? = null

    private var activityReceiver: ActivityReceiver? = null

    /**
     * Main-looper Handler, so the timeout Runnables run on the UI thread and can be cancelled by
     * reference with removeCallbacks.
     */
    internal val handler = Handler(Looper.getMainLooper())

    // Falls back to 3.5 s when no positive delay has been configured
    internal var defaultScannerDelay: Long = -1L
        get() = if (field < 1L) {
            if (Manufacturers.isHoneywell()) 35_00L else 3_500L
        } else {
            field
        }

    /**
     * Posted with defaultScannerDelay after the helper activity reports onStart or onResume; it
     * cancels the other timer so one problem is reported, then passes -1000.
     */
    internal val inactivityRunnable = Runnable {
        Log.w(TAG, "scanners:warnings: checking: inactivityRunnable")
        handler.removeCallbacks(scannerNotConnectingRunnable)
        onScannerProblem(-1000)
    }

    /**
     * Armed for DEFAULT_MULTI_SCANNER_WAIT_TIME by addFailSafeForMultiScanners and passes -5006.
     */
    val scannerNotConnectingRunnable = Runnable {
        Log.e(TAG, "scanners:errors: checking: scannerNotConnectingRunnable executed")
        onScannerProblem(-5006)
    }

    abstract val isConnected: Boolean

    abstract fun configure(activity: Activity?, configurationListener: ConfigurationCallback)

    open fun connect(): Boolean {
        Log.i(scannerType, "scanners: connect() $scannerType")
        return true
    }

    abstract fun isBluetoothMandatory(): Boolean

    abstract fun onScannerProblem(errorCode: Int)

    abstract fun disableScan()

    abstract fun enableScan()

    abstract fun disconnect()

    abstract fun release()

    internal fun startTransparentActivity() {
        Log.i(TAG, "scanners: startTransparentActivity()")
        val activityListener = "${context.packageName}.scanners.$scannerType.activity.LISTENER"
        val activityCategory = "${context.packageName}.scanners.$scannerType.activity.CATEGORY"
        // Cancelling both timers first keeps a timer from an earlier launch from firing during
        // this one.
        handler.removeCallbacks(inactivityRunnable)
        handler.removeCallbacks(scannerNotConnectingRunnable)
        // Registered at most once; the filter matches the LISTENER action plus the category, and
        // the activity learns both through the pkgName and category extras.
        if (activityReceiver == null) {
            activityReceiver = ActivityReceiver()
            registerAppReceiver(activityReceiver!!, IntentFilter(activityListener).also {
                it.addCategory(activityCategory)
                it.priority = 13
            })
        }
        val activityIntent = if (scannerType == "Zebra") {
            Intent(activity ?: context, ScannerTransparentActivityZebra::class.java)
        } else {
            Intent(activity ?: context, ScannerTransparentActivity::class.java)
        }.also {
            it.putExtra("pkgName", activityListener)
            it.putExtra("category", activityCategory)
            it.putExtra("show", false)
        }
        if (activity != null) {
            (activity as Activity).startActivity(activityIntent)
            (activity as Activity).overridePendingTransition(0, 0)
        } else {
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            activityIntent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
            context.startActivity(activityIntent)
        }
    }

    private fun registerAppReceiver(receiver: BroadcastReceiver, filter: IntentFilter) {
        // From Android 13 a runtime receiver can be declared not exported, so broadcasts from
        // other apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
    }

    /**
     * The receiver is unregistered with the passed context, so it must be the context it was
     * registered on.
     */
    internal fun stopTransparentActivity(context: Context) {
        Log.i(TAG, "scanners: stopTransparentActivity()")
        handler.removeCallbacks(inactivityRunnable)
        handler.removeCallbacks(scannerNotConnectingRunnable)
        if (activityReceiver != null) {
            context.unregisterReceiver(activityReceiver)
            activityReceiver = null
        }
        val activityExitListener = "${context.packageName}.scanners.$scannerType.activity.LISTENER.EXIT"
        val activityCategory = "${context.packageName}.scanners.$scannerType.activity.CATEGORY"
        val broadcastIntent = Intent(activityExitListener).also {
            it.addCategory(activityCategory)
        }
        context.sendBroadcast(broadcastIntent)
    }

    internal fun isTransparentActivityActive(): Boolean {
        // True only while a registered receiver last saw onPause or onStop; false when no receiver
        // exists.
        return activityReceiver?.isPaused ?: false
    }

    internal fun addFailSafeForMultiScanners() {
        Log.e(TAG, "scanners: checking: addFailSafeForMultiScanners()")
        // Runs when no helper activity is tracked or it is in the foreground, replacing the
        // inactivity timer; e.g. the failure is reported 5333 ms later unless cancelled.
        if (activityReceiver == null || activityReceiver?.isPaused == false) {
            Log.e(TAG, "scanners: checking: addFailSafeForMultiScanners(): started")
            handler.removeCallbacks(inactivityRunnable)
            handler.postDelayed(scannerNotConnectingRunnable, DEFAULT_MULTI_SCANNER_WAIT_TIME)
        }
    }

    internal inner class ActivityReceiver : BroadcastReceiver() {
        var isPaused = false
        override fun onReceive(context: Context?, intent: Intent?) {
            // Pause extras are checked first, so an intent that carries both onPause and onResume
            // counts as a pause.
            if (intent?.getBooleanExtra("onStop", false) == true
                || intent?.getBooleanExtra("onPause", false) == true
            ) {
                Log.e(TAG, "scanners: checking: onPause()/OnStop()")
                isPaused = true
                handler.removeCallbacks(inactivityRunnable)
                handler.removeCallbacks(scannerNotConnectingRunnable)
            } else if (intent?.getBooleanExtra("onStart", false) == true
                || intent?.getBooleanExtra("onResume", false) == true
            ) {
                isPaused = false
                handler.removeCallbacks(inactivityRunnable)
                handler.removeCallbacks(scannerNotConnectingRunnable)
                handler.postDelayed(inactivityRunnable, defaultScannerDelay)
            }
        }
    }

    companion object {
        private const val TAG = "BaseScanner"

        const val DEFAULT_MULTI_SCANNER_WAIT_TIME = 5333L

        /**
         * Runs the Runnable at once on the caller's thread rather than posting it; a copy already
         * queued on the handler stays queued.
         */
        @JvmStatic
        fun onInactivityTimeout(scanner: BaseScanner) = scanner.inactivityRunnable.run()

        @JvmStatic
        fun onScannerNotConnecting(scanner: BaseScanner) = scanner.scannerNotConnectingRunnable.run()
    }
}
