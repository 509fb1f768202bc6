/*
 * Runs one of many small deferred actions, picked by taskId, on an untyped target, so one Runnable
 * class stands in for many. SppConnection, for one, keeps a TaskRunner with id 0 as its
 * timeoutTask and removes it from its Handler in cancelTimer(). Each branch casts target to the
 * type that id expects, so callers must pair them correctly: a mismatch throws ClassCastException
 * only when run() executes. Ids above 27, and negative ones, fall to the else branch.
 */
package app.connection

import org.greenrobot.eventbus.EventBus
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.FileObserver
import android.os.StrictMode
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.dialogs.MessageDialog
import app.dialogs.MessageDialog2
import app.terminal.PaneLayoutListener
import app.terminal.TerminalWindow2
import com.zalbevel.coreapi.ZalbeVelApi
import com.zalbevel.emulator.R
import com.zalbevel.emulator.events.UIEventBluetoothStatus
import com.zalbevel.emulator.events.UIEventWebViewEvent
import com.zalbevel.emulator.helpers.CalibrateVoiXtremeActivity
import com.zalbevel.emulator.menu_test.ActivityKeyboard
import com.zalbevel.emulator.menu_test.ActivityKeyboardConfig
import com.zalbevel.emulator.select_pph.LicenseActivity
import com.zalbevel.emulator.select_pph.LicenseRegistration
import com.zalbevel.emulator.select_pph.SelectPPH
import com.zalbevel.emulator.select_pph.SelectPPHBase
import com.zalbevel.emulator.select_pph.SelectPphActionTask
import com.zalbevel.emulator.select_pph.SelectPphDialogListener
import com.zalbevel.emulator.service.ZalbeVelService
import fr.daltevio.libraries.bluetooth.LazyBT
import fr.daltevio.libraries.licensing.HOLicensing
import fr.daltevio.libraries.licensing.HOLicensingCommon
import fr.daltevio.libraries.licensing.LicenseChecker
import fr.daltevio.libraries.scanner.HoneywellScanner
import fr.daltevio.libraries.scanner.ScannerManager
import fr.daltevio.libraries.scanner.SocketForegroundService
import fr.daltevio.libraries.scanner.honeywell.HoneywellPairActivity
import scanner.ConnectionCallback
import logging.Logger2
import java.net.NetworkInterface
import java.util.Collections

// Runs the small task selected by taskId on the given target.
class TaskRunner(val target: Any, val taskId: Int): Runnable {

    override fun run() {
        when(taskId) {
            0 -> {
                // This is the timeout path for SppConnection. The listener gets the connection's
                // tag as the message, and nothing happens when no listener is set.
                target as SppConnection
                val tag = target.tag
                Log.v(tag, "scanners: $tag: Timeout()")
                if (target.listener != null)
                    target.listener!!.onMessage(tag)
            }
            1 -> {
                target as FileObserver
                target.startWatching()
            }
            2 -> {
                target as ZalbeVelApi
                // The current policy is saved so it can be restored after the lookup. Network
                // access is permitted only for this block, on whatever thread runs the task.
                val threadPolicy = StrictMode.getThreadPolicy()
                StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitNetwork().build())
                // host name, IP address, MAC address
                val info = arrayOf<String?>("", "", "")
                try {
                    // Stops at the first non-loopback address whose text has no colon, so
                    // interface order decides which one is used. If none qualifies, or an
                    // exception is thrown, all three entries stay empty strings, because they are
                    // only set together just before the break.
                    search@ for (networkInterface in Collections.list(NetworkInterface.getNetworkInterfaces())) {
                        for (address in Collections.list(networkInterface.inetAddresses)) {
                            if (!address.isLoopbackAddress) {
                                val hostAddress = address.hostAddress
                                val hardwareAddress = networkInterface.hardwareAddress
                                val mac = if (hardwareAddress != null) {
                                    val builder = StringBuilder()
                                    for (b in hardwareAddress) {
                                        // %02X on a Byte prints the unsigned value, so bytes 0x0A
                                        // and -1 give "0A:FF:". The trailing colon is dropped
                                        // next, leaving "0A:FF".
                                        builder.append(String.format("%02X:", b))
                                    }
                                    if (builder.isNotEmpty()) {
                                        builder.deleteCharAt(builder.length - 1)
                                    }
                                    builder.toString()
                                } else {
                                    ""
                                }
                                // Only IPv4 addresses have no colon
                                if (hostAddress.indexOf(':') < 0) {
                                    info[0] = address.canonicalHostName
                                    info[1] = hostAddress
                                    info[2] = mac
                                    break@search
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The policy is restored after the catch, so a failed lookup still leaves the
                // earlier policy in place. names is replaced even when it holds only empty
                // strings.
                StrictMode.setThreadPolicy(threadPolicy)
                target.names = info
                // Monotonic clock, so the age of names is not affected by wall-clock
                // changes.
                target.lastFetchTime = SystemClock.elapsedRealtime()
                // fetchThread is cleared last, after names and lastFetchTime already hold the new
                // values.
                target.fetchThread = null
            }
            3 -> {
                target as CalibrateVoiXtremeActivity
                // Only the calibrationStarted flag is reset here; no other calibration state is
                // touched.
                target.calibrationStarted = false
            }
            4 -> {
                target as MessageDialog.CountdownThread
                // Post-decrement: the title shows the current count, then remaining drops by
                // one. 5 gives "title (5)" and leaves 4.
                val title = StringBuilder().append(target.text).append(" (")
                    .append(target.remaining--).append(")").toString()
                target.dialog.setTitle(title)
            }
            5 -> {
                target as MessageDialog2
                target.show()
            }
            6 -> {
                target as ActivityKeyboard
                target.testOutput.setText(target.lastResult)
            }
            7 -> {
                target as ActivityKeyboardConfig
                val currentTimeMillis = System.currentTimeMillis()
                // A key within 901 ms of lastEventTime adds the shown text in front of
                // lastEventText. Otherwise the previous message is logged and lastEventTime is
                // reset. lastEventTime only changes in that second case.
                if (currentTimeMillis - target.lastEventTime < 901L) {
                    target.lastEventText = target.outputView.text.toString() + target.lastEventText
                } else {
                    target.lastEventTime = System.currentTimeMillis()
                    target.writeLog(target.lastMessage)
                }
                // Both branches end by storing lastEventText as lastMessage and showing it, so in
                // the logging branch the view shows the unchanged lastEventText.
                target.lastMessage = target.lastEventText
                target.outputView.setText(target.lastMessage)
            }
            8 -> {
                target as LicenseActivity
                target.findViewById<View>(R.id.mainView)
                    .setBackgroundColor(target.resources.getColor(R.color.mainBackground))
            }
            9 -> {
                target as LicenseRegistration
                target.progressBar.visibility = View.GONE
                target.showMessage(target.appState.getString(202))
            }
            10 -> {
                target as HOLicensingCommon.HOLicenseData
                HOLicensing.holAutoLicensing(target, false, false)
            }
            11 -> {
                target as SelectPPH
                val status = UIEventBluetoothStatus(true)
                // The event is created with true and marked as a scanner device before it is
                // handed to the activity's eventBluetooth handler.
                status.setDeviceTypeToScanner()
                target.eventBluetooth(status)
            }
            12 -> {
                target as SelectPphDialogListener
                val activity = target.pph
                // The follow-up action runs on the activity's UI thread rather than on the thread
                // that runs this task.
                activity.runOnUiThread(SelectPphActionTask(activity, 7))
            }
            13 -> {
                target as SelectPPHBase
                val view = target.findViewById<TextView>(R.id.version_bar_text)
                val config = target.layoutState
                // Puts the fixed text "1.1.0 (log)" in place of %s in string 115. The trim then
                // removes leading and trailing characters up to and including space, which covers
                // control characters too.
                val text = config.getString(115).replace("%s", "1.1.0 (log)").trim { it <= ' ' }
                view.text = text
                val measureText = view.paint.measureText(text)
                // In the side-bar layout the text is measured against the view's height, and
                // otherwise against its width. In both cases, text that is too long falls back to
                // the bare fixed text.
                if (config.sideBarLayout && !config.topBarForced && !config.isTopBarLayout()) {
                    if (view.height < measureText) {
                        view.text = "1.1.0 (log)"
                        val measureText1 = view.paint.measureText("1.1.0 (log)")
                        // If even the short text does not fit, 0.15 of layout weight moves from
                        // the information bar to this bar, so the sum of their weights stays the
                        // same. Each run that reaches this point moves another 0.15.
                        if (view.height < measureText1) {
                            (view.layoutParams as LinearLayout.LayoutParams).weight += 0.15f
                            (target.findViewById<TextView>(R.id.information_bar_text)
                                .layoutParams as LinearLayout.LayoutParams).weight -= 0.15f
                        }
                    }
                } else if (view.width < measureText) {
                    view.text = "1.1.0 (log)"
                    // Uniform auto-sizing exists only from API 26, so older devices keep the short
                    // text at its current size.
                    if (Build.VERSION.SDK_INT >= 26) {
                        view.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM)
                    }
                }
            }
            14 -> {
                target as ZalbeVelService
                target.notifyHostChange(target.currentHost)
            }
            15 -> {
                target as AlertDialog.Builder
                target.create().show()
            }
            16 -> {
                target as UIEventWebViewEvent
                EventBus.getDefault().post(target)
            }
            17 -> {
                target as PaneLayoutListener
                val layoutListener = target.holder
                val window = layoutListener.terminal
                // skipResize suppresses one resize only: it is cleared after the check either way,
                // so the next layout pass resizes again.
                if (!window.skipResize) {
                    val service = window.service
                    val terminalView = layoutListener.view
                    // Rows and columns come from the terminal view's visible size. When the web
                    // view pane exists, it takes the same layout params instance as the terminal
                    // view.
                    service.setViewportSize(terminalView.visibleRows, terminalView.visibleCols, true)
                    val webViewPane = window.webViewPane
                    if (webViewPane != null) {
                        webViewPane.layoutParams = terminalView.layoutParams as RelativeLayout.LayoutParams
                    }
                }
                window.skipResize = false
            }
            18 -> {
                target as TerminalWindow2.HostChangeListener
                val context: Context = target.terminal
                Log.i("CmnVxt", "voice: reset()")
                // Sends a reset command as a broadcast with action 3 and text "<RST>", using the
                // terminal as the context.
                val intent = Intent("com.voixtreme.vocalengine.COMMAND")
                intent.flags = 268435456
                intent.putExtra("action", 3)
                intent.putExtra("text", "<RST>")
                context.sendBroadcast(intent)
            }
            19 -> {
                target as TerminalWindow2.FirstHostStarter
                val window = target.terminal
                Logger2.showToast(window, window.appSettings.getString(125), 1, 2, 80)
            }
            20 -> {
                // There is no cast here: any target, whatever its type, is posted to the default
                // EventBus. This differs from id 16, which requires a UIEventWebViewEvent.
                EventBus.getDefault().post(target)
            }
            21 -> {
                // Ids 21 to 27 only cast the target and hand it to a static notifier of its own
                // class.
                target as LazyBT.DisableListener
                LazyBT.notifyDisableListener(target)
            }
            22 -> {
                target as LazyBT.EnableListener
                LazyBT.notifyEnableListener(target)
            }
            23 -> {
                target as Context
                LicenseChecker.Companion.notifyFailure(target)
            }
            24 -> {
                target as HoneywellScanner
                HoneywellScanner.stopTransparentActivity(target)
            }
            25 -> {
                target as ConnectionCallback
                ScannerManager.notifyConnected(target)
            }
            26 -> {
                target as ScannerManager
                ScannerManager.fireConnected(target)
            }
            27 -> {
                target as SocketForegroundService
                SocketForegroundService.ConnectionMonitor.checkConnectionState(target)
            }
            else -> {
                // Any id not matched above lands here, so an unexpected id paired with another
                // target type fails with ClassCastException.
                target as HoneywellPairActivity
                HoneywellPairActivity.rebounce(target)
            }
        }
    }
}
