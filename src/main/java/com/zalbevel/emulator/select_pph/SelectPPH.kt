/*
 * Runs the screen where the user picks a profile, then one of its processes, then one of that
 * process's hosts, and finally opens a terminal window for the chosen host. The activity binds to
 * ZalbeVelService in onStart(), and onServiceConnected() registers it on the EventBus and starts
 * the flow. Navigation goes through a queue of PendingAction objects in actionsToDo:
 * executeNextAction() takes one action and posts it, executeAction() runs it, and each action may
 * queue more before the queue is advanced again. A profile is loaded in three stages: the click
 * listener, the pendingSteps run by beforeProfile(), and the service's LoadProfileTask, whose
 * result arrives as UIEventProfileLoaded. That handler builds the process sessions and lets
 * UIActionState connect an SPP scanner and a printer before the process list is shown. Errors from
 * the service arrive as UIEventErrorOccurred and hold the queue while a dialog is open
 * (mZalbeVelQ).
 */
package com.zalbevel.emulator.select_pph

import actionbar.ActionBarController
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Configuration
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.ProgressBar
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.daltevio.library.json.zalbevel.process.ProcessMain
import com.daltevio.library.json.zalbevel.process.ProcessMultiSession
import com.daltevio.library.json.zalbevel.process.hosts.HostSSL
import com.daltevio.library.json.zalbevel.process.keyboard.CustomKeyboardWidget
import com.daltevio.library.json.zalbevel.process.keyboard.VirtualKeyboardWidget
import com.daltevio.library.json.zalbevel.process.remoteDisplay.ProcessRemoteDisplayMain
import com.daltevio.library.json.zalbevel.process.remoteDisplay.ProcessRemoteDisplayWebServer
import com.daltevio.library.json.zalbevel.process.remoteDisplay.ProcessRemoteDisplayWebSocket
import com.daltevio.library.json.zalbevel.profile.ProfileMain
import com.obvitro.common.LoggerService
import com.zalbevel.coreapi.ZalbeVelApi
import com.zalbevel.emulator.R
import com.zalbevel.emulator.WifiInfoPopup
import com.zalbevel.emulator.application.TnxApplication
import com.zalbevel.emulator.configuration.APIErrorMessage
import com.zalbevel.emulator.configuration.Profile
import com.zalbevel.emulator.custom_views.TerminalView
import com.zalbevel.emulator.events.UIEventBluetoothStatus
import com.zalbevel.emulator.events.UIEventCreateErrorMessage
import com.zalbevel.emulator.events.UIEventDeviceConnected
import com.zalbevel.emulator.events.UIEventErrorOccurred
import com.zalbevel.emulator.events.UIEventProfileLoaded
import com.zalbevel.emulator.events.UIEventScannerConnected
import com.zalbevel.emulator.events.UIEventTitleBarMenuClicked
import com.zalbevel.emulator.events.UIEventWifiStatus
import com.zalbevel.emulator.hardware_key_handler.KeyConverter
import com.zalbevel.emulator.kiosk.KioskFunctions
import com.zalbevel.emulator.kotlin.menu_configuration.ConfigurationActivity
import com.zalbevel.emulator.menu_main.MainMenuActivity
import com.zalbevel.emulator.menu_test.TestMenuActivity
import com.zalbevel.emulator.service.EmulatorService
import com.zalbevel.emulator.service.ZalbeVelService
import com.zalbevel.emulator.terminal_window.TerminalWindow
import com.zalbevel.emulator.terminal_window.orientations.TerminalWindowL
import com.zalbevel.emulator.terminal_window.orientations.TerminalWindowLR
import com.zalbevel.emulator.terminal_window.orientations.TerminalWindowZebra
import com.zalbevel.emulator.terminal_window.orientations.TerminalWindowZebraL
import com.zalbevel.emulator.terminal_window.orientations.TerminalWindowZebraLR
import com.zalbevel.emulator.utils.ActivityStarter.ActivityClass
import common.DismissListener
import app.dialogs.MessageDialog
import app.dialogs.MessageDialog2
import app.dialogs.UiActionTask
import app.task.TaskRunnable
import config.ConfigurationManager
import common.Workers
import app.connection.TaskRunner
import app.connection.BarScanner
import fr.daltevio.libraries.bluetooth.LazyBT
import headers.HeaderCache
import logging.Logger2
import config.HostConnection
import config.OrientationInfo
import config.ProcessSession
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.printer.PrinterHandler
import scanner.ConnectionCallback
import selector.ApplyOrientationTask
import app.licensing.BluetoothEnabledListener
import selector.ItemAdapter
import app.licensing.ListItem
import app.licensing.PasswordConfirmListener
import app.licensing.PrinterCallback
import selector.ProfileSelectedTask
import app.licensing.ScannerNotSelectedListener
import app.licensing.ScannerSelectListener
import java.io.FileReader
import java.util.LinkedList
import java.util.Locale

/**
 * The profile, process and host lists are three ListViews in one layout; only the current one is
 * visible. The KioskActions callbacks are the overrides near the end of the class.
 */
class SelectPPH : SelectPPHBase(), KioskFunctions.KioskActions {

    /**
     * A null adapter means the list must be rebuilt. populateProcessesList() does nothing but
     * clear hostAdapter while processAdapter is set, so beforeProfile(), changeConfiguration() and
     * the process-window result clear it to force a new list.
     */
    var processAdapter: ItemAdapter? = null
    var hostAdapter: ItemAdapter? = null
    /**
     * These lateinit views are only assigned in processConnection(). Any use before that call, for
     * example by allowUserClick() once a progress bar exists, throws.
     */
    lateinit var profileListView: LinearLayout
    lateinit var processesListView: LinearLayout
    lateinit var hostsListView: LinearLayout
    lateinit var licenseLayout: LinearLayout
    /**
     * Set by a profile click, taken from service.profile when the service connects, and replaced
     * by service.profile again in eventProfileLoaded(). Most code below uses it with !!, so those
     * paths assume a profile has been chosen.
     */
    @JvmField
    var activeProfile: Profile? = null
    /**
     * Created in onCreate() only when the application already has a service; exitZalbeVel() and
     * the kiosk callbacks dereference it with !!.
     */
    var mKioskFunctions: KioskFunctions? = null
    /**
     * FIFO queue of navigation steps. It is created in onCreate(), refilled from the saved state
     * on restart, and drained one item per executeNextAction() call.
     */
    lateinit var actionsToDo: LinkedList<PendingAction>
    /**
     * Kept apart from mainHandler so that eventErrorOccurred() can cancel only the posted queue
     * actions, and executeAction() can clear mainHandler without dropping the action being run.
     */
    var runOnUiHandler: Handler? = null
    /**
     * executeAction() calls removeCallbacksAndMessages(null) on this handler at its start. Every
     * delayed task posted here, such as failsafeRunnable, ApplyOrientationTask or the UiActionTask
     * retry, is dropped when any later action runs.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * The action posted by executeNextAction() but not run yet. runAction() clears it.
     * eventErrorOccurred() puts it back at the head of the queue with delay 0 when it cancels the
     * posted runnables.
     */
    var rightNowAction: PendingAction? = null
    /**
     * Timeout thread for the SPP scanner wait. eventDeviceConnected() and onPause() interrupt it
     * and clear the field; onResume() restarts the wait only when it is null.
     */
    var connectDevicesTask: TimeoutThread? = null
    /**
     * Taken from the service in onServiceConnected(); the printer listener and exitZalbeVel()
     * dereference it with !!.
     */
    var printerManager: PrinterHandler? = null
    /**
     * Created on the first service connection. Its running flag tells a later reconnection to
     * resume the option being processed instead of restarting the screen.
     */
    @JvmField
    var loadProfileOptions: LoadProfileOptions? = null
    @JvmField
    var wifiPopup: PopupWindow? = null
    /**
     * Registered in onCreate(); the result of the licence activity goes to
     * SelectPphCallbacks(this, 2).
     */
    var licenseLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Non-null while a ProcessUnloadTask runs; onPostExecute() clears it. onServiceConnected() and
     * onResume() read it as "an unload is under way".
     */
    @JvmField
    var unloadProcessTask: ProcessUnloadTask? = null
    var serviceIntent: Intent? = null
    /**
     * Saved and restored under the key "wasHostStarted".
     */
    var mDoSkip = false
    /**
     * Holds the view set by the last changeView(); each executeAction() call resets it to
     * DO_NOTHING first.
     */
    @JvmField
    var previousViewAFR: ACTIONS? = null
    /**
     * Replaced by a new instance on each successful profile load. onCreate() sets allDone, so
     * whatToDoNow() does nothing before a profile loads.
     */
    lateinit var uiActionState: UIActionState
    @JvmField
    var errorDialog: MessageDialog? = null
    /**
     * Typed Any because it holds either a MessageDialog or a MessageDialog2; onDestroy() tells
     * them apart before dismissing.
     */
    @JvmField
    var licensingDialog: Any? = null
    @JvmField
    var currentView: ACTIONS? = null
    /**
     * These three auto-load flags are one-shot. A fresh start sets them true, and the code that
     * uses them clears them, so only the first pass selects a profile, process or host by itself.
     */
    var mAllowAutoLoadProfile = false
    @JvmField
    var autoLoadProcess = false
    var mAllowAutoLoadHost = false
    /**
     * Copied from managesBluetooth() after a profile loads; unloadProfile() then turns Bluetooth
     * off.
     */
    var disableBluetoothOnUnload = false
    /**
     * Milliseconds for the SPP scanner timeout, set to 15000 in onCreate(). TimeoutThread turns a
     * value of 31000 back into 15000.
     */
    var timeToWaitForDevicesConnection = 0
    /**
     * The last configuration seen; onConfigurationChanged() compares its orientation with the new
     * one.
     */
    var mLastConfiguration: Configuration? = null
    lateinit var profilesList: ListView
    lateinit var processesList: ListView
    lateinit var hostsList: ListView
    lateinit var licensePF: ListView
    /**
     * True while beforeProfile() still has steps to run. onResume() skips its checks while it is
     * set, and onConfigurationChanged() rebuilds the layout only while it is set. The legacy
     * scanner callbacks and the final beforeProfile() pass clear it.
     */
    var mNewModeEnabled = false
    var mOrientationChanging = false
    var mOrientationPending = false
    /**
     * The last value given to allowUserClick(). Lists created later by processConnection() and
     * initAndPopulateProfilesListView() start enabled or disabled to match it.
     */
    var processingMessage = true
    /**
     * One-shot. isNetworkAvailable() skips its check when this is set and clears it after every
     * call.
     */
    @JvmField
    var mSkipNetworkCheck = false
    /**
     * True while the error dialog is open. executeAction(), executeNextAction() and the host click
     * listener do nothing while it is set, and eventErrorOccurred() only re-queues the running
     * action.
     */
    @JvmField
    var mZalbeVelQ = false
    /**
     * Set once by exitZalbeVel(). executeNextAction() stops taking actions, and onDestroy() stops
     * the service only when this is set.
     */
    var isUserExit = false

    /**
     * Also called directly by executeAction(LOAD_PROFILE) and by the password dialog, with a null
     * view and the profile id as position.
     */
    @JvmField
    val productsItemClickListener: AdapterView.OnItemClickListener = object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            val pph = this@SelectPPH
            // The position is matched against profile ids, not list indexes. The profile list
            // items are built with getId(), and auto-load passes an id. A position with no
            // matching profile leaves activeProfile null and the click is ignored.
            pph.activeProfile = pph.layoutState.profiles.firstOrNull { it.getId() == position }
            if (pph.activeProfile == null) {
                return
            }
            Logger2.info("SelectPPH", "breadcrumb: profile selected: " + pph.activeProfile)
            // The header cache is emptied and turned off, with a size of 200, before any loading.
            // eventProfileLoaded() applies the new profile's cache settings once the load has
            // succeeded.
            pph.activeProfile!!.loadProfile()
            val cache = HeaderCache.INSTANCE
            cache.processedHeaders.clear()
            cache.pendingHeaders.clear()
            cache.enabled = false
            cache.persistent = false
            cache.maxSize = 200
            System.gc()
            // Detaches the printer callback so that a printer left over from an earlier profile
            // cannot reach printerListener during this load.
            pph.printerManager!!.receiver.callback = null
            val isCalibrated = pph.settings.getBoolean("isCalibrated", false)
            EmulatorService.beepPlayer!!.setVolume(pph.layoutState.applicationMain.applicationGeneral.beepVolume)
            EmulatorService.beepPlayer!!.setHeadsetMode(isCalibrated)
            // With no network, isNetworkAvailable() shows a dialog and the click stops here; the
            // profile object has still been loaded.
            if (isNetworkAvailable(pph)) {
                val loaded = ProfileSelectedTask(pph, 0)
                // enableBluetooth() is only called when Bluetooth is off and the profile wants it
                // on at open. If it returns true, the load is handed to BluetoothEnabledListener
                // and this method returns; in every other case ProfileSelectedTask runs at once.
                if (!pph.lazyBluetooth.isBluetoothEnabled() && pph.activeProfile!!.isBluetoothOnAtOpen()
                    && pph.lazyBluetooth.enableBluetooth(BluetoothEnabledListener(loaded, 1))
                ) {
                    return
                }
                loaded.run()
            }
        }
    }

    /**
     * Called by list clicks, by executeAction(LOAD_PROCESS) with the session id, and by the
     * password check once the password is validated.
     */
    @JvmField
    val processItemClickListener: AdapterView.OnItemClickListener = object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            val pph = this@SelectPPH
            if (isNetworkAvailable(pph)) {
                // getItem(position).id is the process session id that the list item was built
                // with; it becomes selectedProcess, which the host and unload code read later.
                pph.selectedProcess = pph.processAdapter!!.getItem(position).id
                val process = pph.activeProfile!!.getPage(pph.selectedProcess)
                if (process == null) {
                    pph.zalbeVelApi.logError("SelectPPH", "Process selected but NOT found in active profile: $position")
                    return
                }
                Logger2.info("SelectPPH", "pph: processItemClickListener: $position :// " + process.name)
                // A process with a non-empty password is not loaded here.
                // startKioskVerification("process") asks for it and, once validated, the listener
                // is entered again.
                if (!process.passwordValidated) {
                    pph.startKioskVerification("process")
                } else {
                    // hasPendingError() may open the error dialog. The process is then not loaded,
                    // and auto-load is turned off so closing the dialog does not start it again.
                    if (pph.hasPendingError()) {
                        pph.autoLoadProcess = false
                        pph.allowUserClick("processItemClickListener, #3", true)
                        return
                    }
                    Logger2.info("SelectPPH", "breadcrumb: process selected: $process")
                    pph.activeProfile!!.setSelectedProcessId(process.sessionId)
                    // ProcessLoadTask loads in the background; for a process without voice it
                    // queues SHOW_HOSTS, and its onPostExecute() advances the queue.
                    pph.ProcessLoadTask().execute(process)
                }
            } else {
                LoggerService.e("SelectPPH", "pph: Network unavailable.")
                pph.allowUserClick("processItemClickListener, #4", true)
            }
        }
    }

    /**
     * Host clicks are ignored while the error dialog is open. The host id from the list item
     * becomes the LOAD_HOST data, and initializeHosts() passes a list position as that id during
     * auto-load.
     */
    val hostItemClickListener: AdapterView.OnItemClickListener = object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            val pph = this@SelectPPH
            if (isNetworkAvailable(pph) && !pph.mZalbeVelQ) {
                val item = pph.hostAdapter!!.getItem(position)
                Logger2.info("SelectPPH", "breadcrumb: host selected: " + item.id + ": " + item.label)
                pph.executeAction(item.id, ACTIONS.LOAD_HOST)
            }
        }
    }

    /**
     * Posted on mainHandler by whatToDoNow() with the printer's timeout. If no printer callback
     * has marked the printer done by then, the connection is treated as unanswered. onStop()
     * removes it, and any executeAction() call clears it as well.
     */
    val failsafeRunnable = Runnable {
        val state = uiActionState
        if (!state.allDone && !state.printerDone) {
            LoggerService.d("SelectPPH", "printers: Printer fail safe executed")
            printerListener.onNoResponse()
        }
    }

    /**
     * Each failure callback makes sure the queue holds at least SHOW_PROCESSES, marks the printer
     * done and hands an error resource to the service. The flow then resumes through the error
     * event path and not from here.
     */
    val printerListener: app.printer.PrinterCallback = object : app.printer.PrinterCallback {
        override fun onPrinterError() {
            if (actionsToDo.isEmpty()) {
                actionsToDo.add(PendingAction(ACTIONS.SHOW_PROCESSES))
            }
            uiActionState.printerDone = true
            service.showErrorResource(256, 0)
        }

        override fun onServiceUnavailable() {
            if (actionsToDo.isEmpty()) {
                actionsToDo.add(PendingAction(ACTIONS.SHOW_PROCESSES))
            }
            uiActionState.printerDone = true
            service.showErrorResource(257, 0)
        }

        override fun onNoResponse() {
            if (actionsToDo.isEmpty()) {
                actionsToDo.add(PendingAction(ACTIONS.SHOW_PROCESSES))
            }
            uiActionState.printerDone = true
            printerManager!!.receiver.callback = null
            service.showErrorResource(260, 0)
        }

        override fun onConnectionChanged(connected: Boolean) {
            uiActionState.printerDone = true
            if (!connected) {
                // A disconnect with a usable auto-connect MAC counts as an error. The separators
                // '.', ':' and '-' and line breaks are stripped first, so "00:11:22:AA:BB:CC"
                // becomes "001122AABBCC", which matches the 12-hex-digit pattern and returns after
                // showing the error.
                val autoConnectMAC = activeProfile!!.getProfileMain().printer.printerBluetooth.autoConnectMAC
                if (autoConnectMAC != null
                    && autoConnectMAC.replace("[.:-]|\\r|\\n".toRegex(), "").matches("^[0-9a-fA-F]{12}$".toRegex())
                ) {
                    service.showErrorResource(260, 0)
                    return
                }
                // Without a usable MAC a disconnect is only logged, and the flow goes on as if the
                // printer had connected.
                zalbeVelApi.logError("SelectPPH", "printers: printer disconnected.")
            }
            LoggerService.d("SelectPPH", "printers: whatToDoNow() (printers) #1")
            // An empty queue gets SHOW_PROCESSES and is started here: the printer is the last device,
            // so the flow is done. Otherwise the state machine decides the next step.
            if (actionsToDo.isEmpty()) {
                uiActionState.allDone = true
                actionsToDo.add(PendingAction(ACTIONS.SHOW_PROCESSES))
                executeNextAction(18)
            } else {
                uiActionState.whatToDoNow()
            }
        }

        // Same handling as the other failures, with its own error resource.
        override fun onDeviceDisconnected() {
            if (actionsToDo.isEmpty()) {
                actionsToDo.add(PendingAction(ACTIONS.SHOW_PROCESSES))
            }
            uiActionState.printerDone = true
            service.showErrorResource(258, 0)
        }

        // Same handling as the other failures, but with a second argument of 15 instead of 0 for
        // the service's error call.
        override fun onNoDeviceSelected() {
            if (actionsToDo.isEmpty()) {
                actionsToDo.add(PendingAction(ACTIONS.SHOW_PROCESSES))
            }
            uiActionState.printerDone = true
            service.showErrorResource(254, 15)
        }
    }

    /**
     * ServiceConnection for ZalbeVelService, bound in onStart() and unbound in onStop().
     */
    val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            Logger2.debug("SelectPPH", "pph: onServiceConnected()")
            val pph = this@SelectPPH
            // The activity listens to scanner registry events and takes the service's printer
            // handler before anything else reads printerManager.
            pph.scannerRegistry.setListener(pph)
            val svc = pph.service
            pph.printerManager = svc.printerHandler
            // A profile held by the service becomes the active one. The service then gets an empty
            // Profile, so a later service.profile read does not return the old one until
            // onResume() hands it back.
            val selected = svc.profile
            if (selected != null) {
                pph.activeProfile = selected
            }
            svc.profile = Profile()
            // onStop() unregisters, so each new bind registers again; the check avoids registering
            // twice.
            if (!EventBus.getDefault().isRegistered(pph)) {
                EventBus.getDefault().register(pph)
            }
            val options = pph.loadProfileOptions
            val running: Boolean
            // First bind with no unload running: options are created and onActivityStarted(false)
            // builds the UI. Example: after onStop() while options are processing, the service is
            // re-attached, the pending option resumes and this method returns. With options idle,
            // onActivityStarted(true) runs instead.
            if (options == null && pph.unloadProcessTask == null) {
                pph.loadProfileOptions = LoadProfileOptions(pph.service)
                running = false
            } else {
                if (options != null && options.running) {
                    val current = pph.service
                    if (options.currentOption != null) {
                        options.service = current
                        options.processOptions(options.listener)
                    }
                    return
                }
                running = true
            }
            pph.onActivityStarted(running)
        }

        // Nothing is done on disconnect; the fields keep the old service objects.
        override fun onServiceDisconnected(className: ComponentName) {}
    }

    /**
     * Given to the service as its calibrator when a voice process is loaded in ProcessLoadTask.
     */
    val qListener = SelectPphCallbacks(this, 1)

    /**
     * A visible progress bar means clicks are blocked. A finishing activity is always blocked, and
     * before processConnection() has set progressBar the call changes nothing, not even
     * processingMessage.
     */
    fun allowUserClick(reason: String, allow: Boolean) {
        var allowed = allow
        if (isFinishing) {
            allowed = false
        } else {
            LoggerService.d("SelectPPH", "pph: allowUserClick(): $reason: $allowed")
        }
        val progress = progressBar
        if (progress != null) {
            processingMessage = allowed
            if (allowed) {
                progress.visibility = View.GONE
            } else {
                progress.visibility = View.VISIBLE
            }
            profilesList.isEnabled = allowed
            licensePF.isEnabled = allowed
            processesList.isEnabled = allowed
            hostsList.isEnabled = allowed
            val menu = actionBar.toolbarHelper
            if (menu != null) {
                menu.menuButton.isEnabled = allowed
            }
        }
    }

    /**
     * Runs the queued steps that have to be done before a profile is loaded, then loads it.
     */
    fun beforeProfile() {
        // pendingSteps lives in the companion object, so it is shared by every instance.
        // Each call removes one step and handles it. Each step, directly or through a listener or
        // posted task, must call beforeProfile() again, or the profile is never loaded.
        val steps = pendingSteps
        // With no steps left, the profile's keyboard map is applied, process and host auto-load
        // are armed, the adapters are cleared so the new lists are built, clicks are blocked and
        // the service's LoadProfileTask starts. Its result returns as UIEventProfileLoaded.
        if (steps.isEmpty()) {
            val keyboard = activeProfile!!.getProfileMain().keyboard
            KeyConverter.current = KeyConverter(keyboard.charMapName, keyboard.charMapDeviceType)
            keyConverter = KeyConverter.current
            mNewModeEnabled = false
            autoLoadProcess = true
            mAllowAutoLoadHost = true
            hostAdapter = null
            processAdapter = null
            allowUserClick("loadProfile()", false)
            val svc = service
            val profile = activeProfile
            svc.LoadProfileTask().execute(profile)
            return
        }
        mNewModeEnabled = true
        // Steps run in list order. A name not matched below is removed and nothing else runs for
        // it.
        when (steps.removeAt(0)) {
            "orientation" -> {
                mOrientationPending = false
                val profile = activeProfile!!
                mOrientationChanging = false
                // A NullPointerException falls back to 1, which the code below treats as not
                // landscape, because only 2 selects "LANDSCAPE".
                val orientation = try {
                    resources.configuration.orientation
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                    1
                }
                val config = layoutState
                val previousMode = config.orientationMode
                // upDownMode is 1 only when the layout's previous orientationMode is 4; it is
                // compared with the new upDown value further down.
                val upDownMode = if (previousMode != 4) 0 else 1
                var requested = profile.getProfileMain().display.userInterface.orientation
                var stored = "PORTRAIT"
                // A profile with no orientation follows the device: 2 becomes "LANDSCAPE",
                // anything else "PORTRAIT".
                if (requested == null) {
                    requested = if (orientation == 2) "LANDSCAPE" else "PORTRAIT"
                }
                // The lookup is case-insensitive, and any value not listed, including "PORTRAIT",
                // gets the default OrientationInfo.
                val spec = when (requested.uppercase(Locale.ROOT)) {
                    "LANDSCAPE_BOTTOM" -> OrientationInfo(0, 2, 6)
                    "PORTRAIT_BOTTOM" -> OrientationInfo(1, 1, 7)
                    "LANDSCAPE" -> OrientationInfo(0, 2, 1)
                    "LANDSCAPE_UPDOWN" -> OrientationInfo(8, 2, 4)
                    "LANDSCAPE_REVERSE" -> OrientationInfo(0, 2, 3)
                    "LANDSCAPE_TOP" -> OrientationInfo(0, 2, 5)
                    else -> OrientationInfo(1, 1, 0)
                }
                val upDown: Int
                // Unlike the lookup above, these comparisons use the string as written, so only
                // exact upper-case values set upDown or keep the stored name.
                if (requested != "PORTRAIT_BOTTOM") {
                    if (requested != "LANDSCAPE_UPDOWN") {
                        upDown = 0
                    } else {
                        upDown = 1
                        stored = requested
                    }
                } else {
                    upDown = 0
                    stored = "PORTRAIT_BOTTOM"
                }
                // The profile's orientation is rewritten. Only "PORTRAIT_BOTTOM" and
                // "LANDSCAPE_UPDOWN" are kept; every other value is stored as "PORTRAIT". For
                // example, "LANDSCAPE_TOP" still applies its own OrientationInfo this time, but is
                // saved as "PORTRAIT".
                profile.getProfileMain().display.userInterface.orientation = stored
                config.applyOrientation(spec.zalbeVelOrientation)
                val locked = config.locked
                // When the device is not yet in the wanted orientation and the layout is not
                // locked, ApplyOrientationTask is posted after 99 ms. This branch does not call
                // beforeProfile(), so the next step depends on that task.
                if (orientation != spec.androidOrientation && !locked) {
                    settings.putBoolean("OrientationFixed", false)
                    mainHandler.postDelayed(ApplyOrientationTask(this, spec), 99L)
                } else {
                    // Same orientation mode: the setting records that the orientation is fixed. A
                    // changed mode rebuilds the views through changeConfiguration() first.
                    if (previousMode == config.orientationMode) {
                        settings.putBoolean("OrientationFixed", true)
                    } else {
                        changeConfiguration()
                    }
                    // The activity's requested orientation is only changed when the up-down mode
                    // differs; the remaining steps then run.
                    if (upDownMode != upDown) {
                        requestedOrientation = spec.requestedOrientation
                    }
                    LoggerService.d("SelectPPH", "beforeProfile: configChange: beforeProfileOrientation(): loadProfile")
                    beforeProfile()
                }
            }

            "scannerLibrary" -> {
                val main = activeProfile!!.getProfileMain()
                LoggerService.d(
                    "SelectPPH",
                    "beforeProfile: scanners: beforeProfileScannerLibrary(): " + main.scanner.sdk.on
                )
                // The return value decides the step: 0 configures and connects scanners, 1 skips
                // to the next step, and any other value is an error code. After an error the steps
                // stop and clicks are enabled again.
                val result = scannerManager.setScannerConfigZalbeVel(main.scanner, activeProfile!!.isDataWedgeEnabled())
                if (result == 0) {
                    // While the status is SCANNER_LIBRARY, onStart(), onPause() and onStop() skip
                    // their service work and onConfigurationChanged() ignores rotation.
                    // ProcessClickListener.onConnected() sets it back to NONE.
                    status = SelectPPHBase.ACTIVITY_STATUS.SCANNER_LIBRARY
                    scannerManager.onScannerListener = this
                    val mainConfig = scannerManager.mainConfig
                    var usesBluetooth = false
                    // Only the first zebraConfig profile that is on is used. It gets this
                    // package's activity list and the overwrite option, and Bluetooth is needed
                    // when any of its scanner identifiers starts with "BLUETOOTH_".
                    run zebra@{
                        val zebraConfig = mainConfig?.zebraConfig
                        if (zebraConfig != null && zebraConfig.profiles != null
                        ) {
                            for (zebraProfile in zebraConfig.profiles!!) {
                                if (zebraProfile.on) {
                                    val map = HashMap<String, Array<String>>()
                                    val list = ArrayList<String>()
                                    list.add("com.zalbevel.emulator.terminal_window.orientations.TerminalWindowZebra")
                                    list.add("com.zalbevel.emulator.select_pph.LicenseActivityZebra")
                                    list.add("com.zalbevel.emulator.menu_test.ActivityScannerTestZebra")
                                    list.add("fr.daltevio.libraries.scanner.ScannerTransparentActivityZebra")
                                    // The map is keyed by this app's package name. The class names
                                    // are plain strings, so renaming those activities does not
                                    // update them.
                                    map[packageName] = list.toTypedArray()
                                    zebraProfile.useWithPackages = map
                                    zebraProfile.overwriteExistingProfile =
                                        activeProfile!!.getProfileMain().scanner.dwOptions.overwriteProfile
                                    for (identifier in zebraProfile.scannerIdentifiers!!) {
                                        if (identifier.startsWith("BLUETOOTH_")) {
                                            usesBluetooth = true
                                            return@zebra
                                        }
                                    }
                                    return@zebra
                                }
                            }
                        }
                    }
                    // Bluetooth is needed when the zebra check found it, when SPP mode is on, or
                    // when the proGlove config is on. For example, SPP off and proGlove on gives
                    // true.
                    val connectBluetooth: Boolean
                    if (mainConfig != null) {
                        val sppModeConfig = mainConfig.sppModeConfig
                        if (sppModeConfig != null && sppModeConfig.on) {
                            usesBluetooth = true
                        }
                        connectBluetooth = if (mainConfig.proGloveConfig == null || !mainConfig.proGloveConfig!!.on) {
                            usesBluetooth
                        } else {
                            true
                        }
                    } else {
                        connectBluetooth = usesBluetooth
                    }
                    // When enableBluetooth() returns false the next step runs at once. Otherwise
                    // the listener is left to continue, and scanners are not connected from this
                    // branch.
                    if (connectBluetooth) {
                        if (!lazyBluetooth.enableBluetooth(BluetoothEnabledListener(this, 0))) {
                            beforeProfile()
                        }
                    } else {
                        // Without Bluetooth the scanners are connected now; ProcessClickListener
                        // continues the steps when they connect.
                        startScannersConnectionTask(false)
                    }
                } else if (result == 1) {
                    beforeProfile()
                } else {
                    val error = "ScannerLib config error code: $result"
                    LoggerService.warn("SelectPPH", "scanners: onError(): $error")
                    service.showErrorMessage(0, error)
                    allowUserClick(true)
                }
            }

            "sdk" -> beforeProfileScannerSdk(activeProfile!!.getProfileMain())

            "clean" -> {
                // Stores the profile id under "LastProfile" before going on to the next step.
                settings.writeInt(activeProfile!!.getId(), "LastProfile")
                beforeProfile()
            }
        }
    }

    /**
     * Before loading the profile, the scanner SDK config is applied again when the profile's one differs
     * from the cached one.
     */
    fun beforeProfileScannerSdk(main: ProfileMain) {
        // A profile with isDataWedgeEnabled() set skips SDK handling entirely.
        if (activeProfile!!.isDataWedgeEnabled()) {
            beforeProfile()
            return
        }
        LoggerService.d("SelectPPH", "beforeProfile: scanners: beforeProfileScannerSdk(): " + main.scanner.sdk.on)
        val profileJson = activeProfile!!.getProfileMain()
        // The scanner registered under "SDK" from an earlier profile, if there is one.
        val cached = scannerRegistry.findScanner("SDK") as BarScanner?
        val isRfidMemoryStick = rfidReaderContainsMemoryStick(profileJson)
        // With no registered SDK scanner and a reader on, a new BarScanner is registered with the
        // service when supported, and the method returns without calling beforeProfile(). An
        // unsupported scanner, or no reader on, falls through to the next step.
        if (cached == null) {
            if (isRfidMemoryStick) {
                val newLib = BarScanner(applicationContext, activeProfile!!.getScannerMain())
                if (newLib.isSupported()) {
                    service.registerClient(newLib)
                    return
                }
            }
        } else if (isRfidMemoryStick) {
            // A disconnected cached scanner is removed and the method runs again, this time
            // through the branch with no cached scanner.
            if (cached.barDisconnected) {
                scannerRegistry.removeScanner(cached)
                beforeProfileScannerSdk(main)
                return
            }
            val json = activeProfile!!.getScannerMain()
            // The result reads: null means the configs match and the cached scanner is kept; ""
            // means they differ; any other text is a parse or validation error.
            val errors: String? = run compare@{
                val element: JsonElement
                try {
                    element = JsonParser.parseString(json)
                } catch (e: Exception) {
                    e.printStackTrace()
                    return@compare e.message
                }
                // When validation fails, the error message is read and then cleared on the cached
                // scanner, so it is not reported twice.
                if (!cached.validateConfig(element)) {
                    val error = cached.errorMessage
                    cached.errorMessage = null
                    return@compare error
                }
                try {
                    // A key missing from either "Sdk" object makes a get() return null and the
                    // unboxing throw NullPointerException. That case is reported below with the
                    // "old Sdk config: " prefix.
                    val scannerNew = element.asJsonObject.get("Sdk").asJsonObject
                    val scannerCached = cached.scannerElements.asJsonObject.get("Sdk").asJsonObject
                    // only the readers are compared when all the other options are the same
                    if (scannerNew.get("PickList").asBoolean == scannerCached.get("PickList").asBoolean
                        && scannerNew.get("IdleTime").asInt == scannerCached.get("IdleTime").asInt
                        && scannerNew.get("PickListType").asString == scannerCached.get("PickListType").asString
                        && scannerNew.get("SoftTriggerKey").asString == scannerCached.get("SoftTriggerKey").asString
                        && scannerNew.get("AutoFocus").asBoolean == scannerCached.get("AutoFocus").asBoolean
                        && scannerNew.get("Continuous").asBoolean == scannerCached.get("Continuous").asBoolean
                        && scannerNew.get("Illumination").asBoolean == scannerCached.get("Illumination").asBoolean
                        && (scannerNew.get("MaintainOnProfileChange") == null
                                || scannerNew.get("MaintainOnProfileChange").asBoolean == cached.connected)
                        && scannerNew.get("SpottingBeam").asBoolean == scannerCached.get("SpottingBeam").asBoolean
                        && scannerNew.get("Continuous").asBoolean == scannerCached.get("Continuous").asBoolean
                    ) {
                        // For each reader that is on in the cached config, the config counts as
                        // changed if any reader on in the new config has both a different
                        // FriendlyName and a different ConnectionType. Example: cached {A, BT}
                        // against new {B, USB} is a change; against new {B, BT} it is not.
                        for (ereader in scannerCached.get("Readers").asJsonArray) {
                            if (ereader.asJsonObject.get("On").asBoolean) {
                                val changed = scannerNew.get("Readers").asJsonArray.any { elibcfg ->
                                    elibcfg.asJsonObject.get("On").asBoolean
                                            && !(elibcfg.asJsonObject.get("FriendlyName").asString ==
                                            ereader.asJsonObject.get("FriendlyName").asString
                                            || elibcfg.asJsonObject.get("ConnectionType").asString ==
                                            ereader.asJsonObject.get("ConnectionType").asString)
                                }
                                if (changed) {
                                    return@compare ""
                                }
                            }
                        }
                        // Every option and reader matched, so the cached scanner is kept as it is.
                        return@compare null
                    }
                    ""
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                    "old Sdk config: " + e.message
                }
            }
            // A different config removes the cached scanner and retries this step after 199 ms
            // through UiActionTask(9). An error text goes to onLegacyScannerError(). In both cases
            // beforeProfile() is not called from here.
            if (errors != null) {
                if (errors.isEmpty()) {
                    scannerRegistry.removeScanner(cached)
                    mainHandler.postDelayed(UiActionTask(9, this, main), 199L)
                } else {
                    onLegacyScannerError(-1, "SDK", "scanner config error")
                }
                return
            }
        } else {
            // A cached scanner is dropped when the new profile has no SDK reader on.
            scannerRegistry.removeScanner(cached)
        }
        beforeProfile()
    }

    fun changeView(newView: ACTIONS) {
        Logger2.debug("SelectPPH", "pph: changeView: to: $newView   / from: $currentView")
        // Asking for the current view again does nothing, not even enabling the menu button.
        if (newView == currentView) {
            return
        }
        val title = actionBar
        val menu = title.toolbarHelper
        if (menu != null) {
            menu.menuButton.isEnabled = true
        }
        currentView = newView
        previousViewAFR = newView
        when (newView) {
            // The process screen frees processes still loaded through ProcessUnloadTask(false),
            // detaches the list listeners and disables both lists. It returns before the
            // profile-screen reset below. profileReady is cleared so a later SHOW_PROFILES is not
            // skipped.
            ACTIONS.SHOW_PROCESSES -> {
                profilesList.keepScreenOn = false
                updateHeaderProfile(activeProfile!!.getHeaderIndex(), activeProfile!!.isHeaderEnabled())
                updateHeaderCounters(activeProfile!!.getHeaderCount(), activeProfile!!.getHeaderLimit())
                profileReady = false
                unloadProcessTask = ProcessUnloadTask()
                unloadProcessTask!!.execute(false)
                profilesList.onItemClickListener = null
                processesList.onItemClickListener = null
                profilesList.isEnabled = false
                processesList.isEnabled = false
                hostsListView.visibility = View.GONE
                licenseLayout.visibility = View.GONE
                title.toolbarHelper.defaultMenuRes = R.menu.actionbar_menu_pph_processes
                return
            }

            ACTIONS.SHOW_HOSTS -> {
                // The host list is built by the caller after this; the SHOW_HOSTS_NOT_RUN action
                // queued below shows it again when the queue next advances.
                allowUserClick("SHOW_HOSTS", true)
                profileListView.visibility = View.GONE
                processesListView.visibility = View.GONE
                hostsListView.visibility = View.VISIBLE
                licenseLayout.visibility = View.GONE
                title.toolbarHelper.defaultMenuRes = R.menu.actionbar_menu_pph_processes
                actionsToDo.add(PendingAction(ACTIONS.SHOW_HOSTS_NOT_RUN, activeProfile!!.getPage(selectedProcess)))
                return
            }

            // SHOW_NONE and SHOW_PROFILES both reset the profile screen below, with currentView
            // recorded as SHOW_PROFILES. Any other value returns with only currentView and
            // previousViewAFR changed.
            ACTIONS.SHOW_NONE -> currentView = ACTIONS.SHOW_PROFILES
            ACTIONS.SHOW_PROFILES -> {}
            else -> return
        }
        mSkipNetworkCheck = false
        updateHeaderCounters(0, 0)
        updateHeaderProfile(-1, false)
        allowUserClick("SHOW_PROFILES", true)
        profilesList.keepScreenOn = false
        // The service gets an empty profile while the profile list is shown.
        service.profile = Profile()
        profileListView.visibility = View.VISIBLE
        processesListView.visibility = View.GONE
        hostsListView.visibility = View.GONE
        licenseLayout.visibility = View.GONE
        val isCalibrated = settings.getBoolean("isCalibrated", false)
        title.toolbarHelper.defaultMenuRes = R.menu.actionbar_menu_pph_profiles
        // The calibrate item is hidden unless the device is calibrated, and the headset button
        // follows the same setting.
        val hidden = if (isCalibrated) null else intArrayOf(R.id.popup_calibrate)
        val profilesMenu = title.toolbarHelper
        profilesMenu.hiddenItemIds = hidden
        profilesMenu.disabledItemIds = null
        title.setHeadsetEnabled(isCalibrated)
        title.updateButtons(Profile())
        Logger2.info("SelectPPHBase", "pph: onProfilesDisplayed()")
        // The uihfasdo33 setting is shown once here as an error and then cleared. While it is set,
        // initAndPopulateProfilesListView() does not auto-select a profile.
        if (settings.getBoolean("uihfasdo33", false)) {
            val s = layoutState.getString(618)
            service.postError(2, 0, s, null)
            settings.putBoolean("uihfasdo33", false)
        }
        Logger2.info("SelectPPH", "last splash: Persistent Error? --> " + settings.getBoolean("uihfasdo33", false))
        allowUserClick(true)
    }

    /**
     * This screen has no header view: the header's profile and counters go to the log.
     */
    fun updateHeaderProfile(index: Int, enabled: Boolean) {
        // Both header methods only log.
        Logger2.info("SelectPPH", "pph: header profile: $index, enabled: $enabled")
    }

    fun updateHeaderCounters(count: Int, limit: Int) {
        Logger2.info("SelectPPH", "pph: header counters: $count / $limit")
    }

    /**
     * Logs the action at the tail of the queue, which ProcessLoadTask has just added.
     */
    fun notifyProcessLoadStep() {
        Logger2.info("SelectPPH", "pph: process loaded, next: " + actionsToDo.peekLast()?.action)
    }

    /**
     * keepPersistent keeps the scanners that are still connected; every other scanner is removed
     * from the registry, and the scanner manager is released.
     */
    fun releaseScanners(keepPersistent: Boolean) {
        val devices = scannerRegistry.scanners
        var i = 0
        // i only moves past kept scanners. After removeScanner() it stays put, so the loop relies
        // on removal shrinking the scanners list.
        while (devices.size > i) {
            val device = devices[i]
            if (keepPersistent && device.connected) {
                i++
                continue
            }
            scannerRegistry.removeScanner(device)
        }
        val manager = scannerManager
        manager?.release()
    }

    /**
     * Runs each non-null action in order with the same data, then advances the queue once. Nothing
     * runs while the error dialog is open, but mainHandler is cleared before that check.
     */
    fun executeAction(data: Any?, vararg actions: ACTIONS?) {
        mainHandler.removeCallbacksAndMessages(null)
        if (mZalbeVelQ) {
            return
        }
        previousViewAFR = ACTIONS.DO_NOTHING
        for (action in actions) {
            if (action == null) {
                continue
            }
            val config = layoutState
            when (action) {
                ACTIONS.SHOW_PROFILES -> {
                    // Ignored while a profile is loaded (profileReady). currentView is set to
                    // SHOW_NONE first so changeView() does not return early.
                    if (!profileReady) {
                        printerManager!!.printerActive = false
                        currentView = ACTIONS.SHOW_NONE
                        initAndPopulateProfilesListView(false)
                        changeView(ACTIONS.SHOW_PROFILES)
                    }
                }

                ACTIONS.SHOW_PROCESSES -> {
                    changeView(ACTIONS.SHOW_PROCESSES)
                    // After the view change, the profile's load options are processed with
                    // SelectPphHolder as listener.
                    loadProfileOptions!!.processOptions(SelectPphHolder(this))
                }

                ACTIONS.SHOW_HOSTS -> {
                    // A process with exactly one host skips the list and queues LOAD_HOST with
                    // host 0.
                    if (activeProfile!!.getPage(selectedProcess).hosts.size == 1) {
                        if (!mZalbeVelQ) {
                            actionsToDo.add(PendingAction(ACTIONS.LOAD_HOST, 0))
                        }
                    } else {
                        changeView(ACTIONS.SHOW_HOSTS)
                        initializeHosts(selectedProcess)
                    }
                }

                ACTIONS.SHOW_HOSTS_NOT_RUN -> {
                    // Shows the host list without auto-loading a host.
                    changeView(ACTIONS.SHOW_HOSTS)
                    mAllowAutoLoadHost = false
                    initializeHosts(selectedProcess)
                }

                ACTIONS.LOAD_PROFILE -> {
                    // Null data becomes -1, which the listener looks up as a profile id.
                    productsItemClickListener.onItemClick(null, null, if (data != null) data as Int else -1, 0L)
                }

                ACTIONS.LOAD_PROCESS -> {
                    processItemClickListener.onItemClick(null, null, if (data != null) data as Int else -1, 0L)
                }

                ACTIONS.LOAD_HOST -> {
                    // The data must be an Int host id. A landscape layout gives 0, or 8 when
                    // reversed, and portrait gives 1. Below, 0 opens the L window, 8 the LR window
                    // and 1 the plain one; the Zebra variants are chosen when isDataWedgeEnabled()
                    // is set.
                    val hostIndex = data as Int
                    selectedHost = hostIndex
                    val profile = activeProfile!!
                    val process = profile.getPage(profile.getSelectedProcessId())
                    process.selectedHostId = hostIndex
                    val launchProfile = activeProfile!!
                    val orientation = if (config.landscape) {
                        if (config.reverseLandscape) 8 else 0
                    } else {
                        1
                    }
                    LoggerService.d("SelectorActivity", "[selector] openTerminalWindow(): $launchProfile --> $orientation")
                    HeaderCache.INSTANCE.setProcessId(selectedProcess)
                    // The activity leaves the EventBus while the terminal window is open;
                    // onActivityResult() registers it again.
                    EventBus.getDefault().unregister(this)
                    // The chosen host stays in the process's selectedHostId while selectedHost
                    // itself is reset to -1.
                    selectedHost = -1
                    val windowClass = when (if (launchProfile.isDataWedgeEnabled()) ActivityClass.TerminalWindowZebra else ActivityClass.TerminalWindow) {
                        ActivityClass.TerminalWindow -> if (orientation != 0) {
                            if (orientation != 8) TerminalWindow::class.java else TerminalWindowLR::class.java
                        } else {
                            TerminalWindowL::class.java
                        }

                        ActivityClass.TerminalWindowZebra -> if (orientation != 0) {
                            if (orientation != 8) TerminalWindowZebra::class.java else TerminalWindowZebraLR::class.java
                        } else {
                            TerminalWindowZebraL::class.java
                        }
                    }
                    val intent = Intent(this, windowClass)
                    overridePendingTransition(0, 0)
                    // Request code 313 is handled in onActivityResult(), which decides whether to
                    // show hosts, processes or profiles next.
                    startActivityForResult(intent, 313)
                    overridePendingTransition(0, 0)
                }

                ACTIONS.CONNECT_PRINTER -> {
                    Logger2.info("SelectPPH", "printers: connectToPrinter()")
                    // Printer results come back through printerListener. printerConnecting makes
                    // whatToDoNow() arm failsafeRunnable while no result has arrived.
                    service.printerStatusListener = PrinterCallback(this)
                    val manager = printerManager!!
                    manager.printerActive = true
                    manager.receiver.callback = printerListener
                    uiActionState.printerConnecting = true
                    manager.connectToPrinter(activeProfile, PrinterConnectCallback(this))
                }

                ACTIONS.CONNECT_SCANNER_SPP -> {
                    val state = uiActionState
                    // Runs only for a profile using SPP or HID whose scanner is not done yet.
                    // allDone is cleared so the device events keep driving the flow.
                    if (state.usesSpp && !state.scannerDone) {
                        state.allDone = false
                        val sppPackage = state.sppPackage
                        LoggerService.d("SelectPPH", "connectScannerSPP(): $sppPackage")
                        uiActionState.sppRequested = true
                        settings.writeString("ScannerPkg", sppPackage)
                        // With no launchable app for the saved package, the scanner is given up,
                        // the queue is dropped and the profile list comes back, with the error
                        // already posted.
                        if (packageManager.getLaunchIntentForPackage(sppPackage!!) == null) {
                            val s = String.format(config.getString(231), "SPP")
                            service.postError(2, 0, s, null)
                            LoggerService.d("SelectPPH", "pph: getNextAction #9")
                            uiActionState.scannerDone = true
                            profileReady = false
                            actionsToDo.clear()
                            actionsToDo.add(PendingAction(ACTIONS.SHOW_PROFILES, false))
                        } else {
                            // The timeout thread waits timeToWaitForDevicesConnection ms for the
                            // scanner event before posting an error.
                            connectDevicesTask = TimeoutThread(timeToWaitForDevicesConnection)
                            connectDevicesTask!!.start()
                            progressBar?.visibility = View.VISIBLE
                            LoggerService.d("SelectPPH", "pph: visible 5")
                            val main = activeProfile!!.getProfileMain()
                            val scanner = main.scanner
                            val viaIntent = scanner.viaIntent
                            val on = viaIntent.on
                            // viaIntent is turned off while the profile is serialized or passed
                            // on, so the pairing command carries it as off. The next line but one
                            // restores it.
                            viaIntent.on = false
                            val intent: Intent
                            // A scanner type of 100 or more sends the whole profile as JSON with
                            // action 100. Lower types let the service fill in the pairing extras.
                            if (scanner.bluetoothSPP.scannerType >= 100) {
                                intent = Intent("com.zalbevel.bt_pairing.action.COMMAND")
                                intent.flags = 268435456
                                intent.putExtra("action", 100)
                                intent.putExtra("responseAction", "com.zalbevel.emulator.action.RESPONSE")
                                intent.putExtra("deviceType", "scanners")
                                intent.putExtra("json", Gson().toJson(main))
                            } else {
                                intent = Intent("com.zalbevel.bt_pairing.action.COMMAND")
                                service.putPairingExtras(intent)
                            }
                            sendBroadcast(intent)
                            main.scanner.viaIntent.on = on
                            uiActionState.currentAction = ACTIONS.WAIT_FOR_SCANNER
                            // Queued as stopped: the next executeNextAction() puts it back at the
                            // head with stopped cleared instead of running it, so it runs only on
                            // the call after that.
                            actionsToDo.add(PendingAction(ACTIONS.WAIT_FOR_SCANNER, true))
                        }
                    } else {
                        LoggerService.warn("SelectPPH", "pph: profile spp package error")
                    }
                }

                ACTIONS.WAIT_FOR_SCANNER -> {
                    Logger2.info("SelectPPH", "pph: Waiting for scanner...: " + uiActionState.allDone + "  /  " + uiActionState.scannerDone)
                    val state = uiActionState
                    // Moves on only once the scanner is done or the whole flow is done; otherwise
                    // the queue just advances.
                    if (state.allDone || state.scannerDone) {
                        state.whatToDoNow()
                    }
                }

                ACTIONS.ALLOW_USER_CLICK -> allowUserClick(true)
                else -> {}
            }
        }
        executeNextAction(6)
    }

    /**
     * Runs one queued action per call; callers call it again to move on. While an error dialog is
     * up (mZalbeVelQ) nothing is taken from the queue. The head action only has its delay set to
     * 0, so it runs at once when the queue is next advanced.
     */
    @Synchronized
    fun executeNextAction(step: Int) {
        if (isUserExit) {
            Logger2.info("SelectPPH", "pph: executeNextAction(): isUserExit = true")
            return
        }
        Logger2.info(
            "SelectPPH",
            "pph: executeNextAction(): " + actionsToDo.size + "   --> " + step + "  --> isDialogShowing: " + mZalbeVelQ
        )
        // While the dialog is open, the head action only has its delay set to 0. An empty queue
        // throws IndexOutOfBoundsException, which is ignored.
        if (mZalbeVelQ) {
            try {
                val first = actionsToDo[0]
                if (first != null) {
                    LoggerService.warn("SelectPPH", "pph: postponing until dialog closes: " + first.action)
                    first.delay = 0
                }
            } catch (e: IndexOutOfBoundsException) {
            }
            return
        }
        val next = actionsToDo.poll()
        if (next != null) {
            Logger2.info("SelectPPH", "pph: executeNextAction(): " + next.action + " / " + next.delay)
            // Example: WAIT_FOR_SCANNER queued with stopped true is polled, reset to false and put
            // back first, so this call runs nothing and the next call runs it.
            if (next.stopped) {
                LoggerService.e("SelectPPH", "pph: executeNextAction(): ACTION STOPPED: " + next.action)
                next.stopped = false
                actionsToDo.add(0, next)
                return
            }
            rightNowAction = next
            // next.delay is in milliseconds. TaskRunnable gets this activity, the step number and
            // the action.
            runOnUiHandler!!.postDelayed(TaskRunnable(this, step, next), next.delay.toLong())
        }
    }

    fun exitZalbeVel() {
        // Runs once; a second call after isUserExit is set returns at once.
        if (isUserExit) {
            return
        }
        LoggerService.d("SelectPPH", "pph: exitZalbeVel()")
        allowUserClick("exitZalbeVel()", false)
        // The queue is cleared before isUserExit is set, so no queued action runs during the exit.
        actionsToDo.clear()
        isUserExit = true
        updateHeaderProfile(-1, false)
        updateHeaderCounters(0, 0)
        releaseScanners(false)
        Logger2.info("SelectPPH", "pph: releaseServices()")
        val config = layoutState
        val intent: Intent
        val deviceType: String
        // Pairing app version 5 and above gets action 102 for all device types; older versions get
        // action 3 for scanners only.
        if (config.bluetoothPairingVersion >= 5) {
            intent = Intent("com.zalbevel.bt_pairing.action.COMMAND")
            intent.putExtra("action", 102)
            intent.putExtra("responseAction", "com.zalbevel.emulator.action.RESPONSE")
            deviceType = "all"
        } else {
            intent = Intent("com.zalbevel.bt_pairing.action.COMMAND")
            intent.putExtra("action", 3)
            intent.putExtra("responseAction", "com.zalbevel.emulator.action.RESPONSE")
            deviceType = "scanners"
        }
        intent.putExtra("deviceType", deviceType)
        sendBroadcast(intent)
        val manager = printerManager!!
        manager.printerActive = false
        manager.releasePrinter(true)
        // Unless the application keeps pairings on exit, every bonded device is unpaired.
        if (!config.bluetoothKeepPairingOnExit) {
            for (device in lazyBluetooth.getBondedBluetoothDeviceList()) {
                LoggerService.d("SelectPPH", "pph: exitZalbeVel(): unpairing: " + device.address + ": " + device.name)
                LazyBT.removeBond(device)
            }
        }
        val profile = activeProfile
        // Bluetooth is switched off 199 ms later, through SelectPphActionTask(1), when the
        // application or the profile asks for it.
        if (config.bluetoothOffAtExit || (profile != null && profile.managesBluetooth())) {
            mainHandler.postDelayed(SelectPphActionTask(this, 1), 199L)
        }
        zalbeVelApi.unloadProfile()
        // The activity is finished only when the kiosk functions do not handle the exit
        // themselves.
        if (!mKioskFunctions!!.tryExit()) {
            finish()
        }
    }

    fun handleAction(what: ACTIONS?): Boolean {
        // Called for the back key and for menu long clicks. SelectPphActionTask(3) is posted after
        // 77 ms whatever the view is.
        mainHandler.postDelayed(SelectPphActionTask(this, 3), 77L)
        when (what) {
            ACTIONS.SHOW_PROFILES -> {
                // On the profile screen, back opens the main menu; its result (315) shows the
                // profile list again.
                val intent = Intent(this, MainMenuActivity::class.java)
                overridePendingTransition(0, 0)
                startActivityForResult(intent, 315)
                overridePendingTransition(0, 0)
                return true
            }

            ACTIONS.SHOW_PROCESSES -> {
                // On the process screen, back unloads the profile without a network check and
                // queues the profile list.
                mSkipNetworkCheck = true
                unloadProfile()
                layoutState.setCurrentProfile(null)
                actionsToDo.add(PendingAction(ACTIONS.SHOW_PROFILES))
                return true
            }

            ACTIONS.SHOW_HOSTS -> {
                // On the host screen, back unloads the processes and returns to the process list.
                // A false return lets onKeyDown() fall back to the default handling.
                ProcessUnloadTask().execute(false)
                hostsListView.visibility = View.GONE
                processesListView.visibility = View.VISIBLE
                currentView = ACTIONS.SHOW_PROCESSES
                allowUserClick(true)
                return true
            }

            else -> return false
        }
    }

    fun initializeHosts(processIndex: Int) {
        // An existing adapter means the hosts are already listed; only clicks are re-enabled.
        // ProcessUnloadTask clears the adapter so that a new process gets a new list.
        if (hostsList.adapter != null) {
            allowUserClick(true)
            return
        }
        val hostsViews = ArrayList<ListItem>()
        val process = activeProfile!!.getPage(processIndex)
        if (process != null) {
            val hosts = process.hosts
            if (hosts != null) {
                for (host in hosts) {
                    // Each item carries the host id, which the click listener passes to LOAD_HOST.
                    hostsViews.add(ListItem(host.hostId, 4, host.label))
                }
                hostAdapter = ItemAdapter(this, hostsViews)
                hostsList.adapter = hostAdapter
                val listener = hostItemClickListener
                hostsList.onItemClickListener = listener
                if (mAllowAutoLoadHost) {
                    val autoHost = layoutState.autoHostIndex
                    // layoutState.autoHostIndex is 1-based and wins when positive. Otherwise the
                    // process's 0-based autoConnectHost is used, where -1 means none. Example: an
                    // autoHostIndex of 2 selects host 1.
                    val hostIndex = if (autoHost > 0) autoHost - 1 else process.autoConnectHost
                    if (hostIndex >= 0) {
                        listener.onItemClick(null, null, hostIndex, 0L)
                    }
                }
                // When the process or its host list is null, nothing here runs, including this
                // progress bar reset and the click re-enable.
                progressBar?.visibility = View.GONE
                LoggerService.d("SelectPPH", "pph: gone 4")
                mAllowAutoLoadHost = false
            }
        }
    }

    fun initAndPopulateProfilesListView(reload: Boolean) {
        LoggerService.d("SelectPPH", "pph: initAndPopulateProfilesListView(): $reload")
        LoggerService.d("SelectPPH", "pph: beforeShowProfiles()")
        // Connected scanners are kept while the profile list is shown; all others are removed.
        releaseScanners(true)
        // Beacons and Bluetooth are stopped for the profile the service still holds, when that
        // profile uses them.
        val selected = service.profile
        if (selected != null) {
            if (selected.usesBeacons()) {
                LoadProfileOptionsBeacon.stopBeaconService(service)
            }
            if (selected.managesBluetooth()) {
                lazyBluetooth.disableBluetooth()
            }
        }
        val config = layoutState
        // Profile passwords must be entered again on each visit. A process with an empty password
        // counts as validated at once.
        for (profile in config.profiles) {
            profile.setPasswordValidated(false)
            val count = profile.getPageCount()
            for (i in 0 until count) {
                val process = profile.getPage(i)
                if (process != null) {
                    process.passwordValidated = process.process.general.password.isEmpty()
                }
            }
        }
        // When the list is already shown with an adapter and this is not a reload, only the
        // progress bar is hidden.
        if (!reload && currentView == ACTIONS.SHOW_PROFILES && profilesList.adapter != null) {
            LoggerService.d("SelectPPH", "pph: gone 7")
            progressBar?.visibility = View.GONE
            return
        }
        val pps = ArrayList<ListItem>()
        val noPersistentError = !settings.getBoolean("uihfasdo33", false)
        var ppIndex = -1
        for (profile in config.profiles) {
            val item = ListItem(profile.getId(), 1, profile.getName())
            // The auto-select name is matched case-insensitively and the last match wins. No
            // profile is auto-selected while the uihfasdo33 error setting is set.
            if (noPersistentError && config.autoSelectProfile.equals(profile.getName(), ignoreCase = true)) {
                ppIndex = profile.getId()
            }
            item.icon = profile.getIcon(this)
            pps.add(item)
        }
        // The adapter is created only for a list that has none, so a list that already has an
        // adapter keeps its old items.
        if (profilesList.adapter == null) {
            profilesList.adapter = ItemAdapter(this, pps)
        }
        profilesList.onItemClickListener = productsItemClickListener
        profilesList.isEnabled = processingMessage
        // A non-reload closes the service's wifi log and, on the first pass only, queues
        // LOAD_PROFILE with the auto-selected profile id.
        if (!reload) {
            mOrientationChanging = false
            val svc = service
            LoggerService.d("ZalbeVelService", "todoProfileScreen()")
            if (svc.wifiLogger != null) {
                LoggerService.d("ZalbeVelServiceBase", "wifis: deactivateWifiLog()")
                val wifiLog = svc.wifiLogger!!
                val handler = wifiLog.fileHandler
                if (handler != null) {
                    handler.flush()
                    handler.close()
                    wifiLog.fileHandler = null
                }
                svc.wifiLogger = null
            }
            if (mAllowAutoLoadProfile && ppIndex != -1) {
                actionsToDo.add(PendingAction(ACTIONS.LOAD_PROFILE, ppIndex))
            }
            mAllowAutoLoadProfile = false
        }
    }

    /**
     * Inflates the layout and binds every view field. It must run before any lateinit view is
     * used; onActivityStarted(false), a restart in onCreate() and changeConfiguration() call it.
     */
    fun processConnection() {
        Logger2.info("SelectPPHBase", "pph: initializeActivity()")
        setContentView(R.layout.activity_selectpph)
        mainLayout.setBackgroundColor(resources.getColor(R.color.mainBackground))
        progressBar = findViewById<View>(R.id.progressBar) as ProgressBar
        disableBluetoothOnUnload = false
        connectDevicesTask = null
        val titleBar = ActionBarController(this)
        titleBar.actionListener = this
        setupPresenter(titleBar, false)
        mLastConfiguration = resources.configuration
        profileListView = findViewById<View>(R.id.pph_main_profiles) as LinearLayout
        processesListView = findViewById<View>(R.id.pph_main_processes) as LinearLayout
        hostsListView = findViewById<View>(R.id.pph_main_hosts) as LinearLayout
        licenseLayout = findViewById<View>(R.id.pph_main_license_registration) as LinearLayout
        profilesList = findViewById<View>(R.id.pph_profiles_listview) as ListView
        // The lists start enabled or disabled to match the last allowUserClick() value.
        profilesList.isEnabled = processingMessage
        processesList = findViewById<View>(R.id.pph_processes_listview) as ListView
        processesList.isEnabled = processingMessage
        hostsList = findViewById<View>(R.id.pph_hosts_listview) as ListView
        hostsList.isEnabled = processingMessage
        licensePF = findViewById<View>(R.id.pph_license_listview) as ListView
        licensePF.isEnabled = processingMessage
    }

    fun licensingError(message: String?) {
        LoggerService.warn("SelectPPH", "licensing:errors: licensingError(): $message")
        val dialog = MessageDialog(this, 1)
        licensingDialog = dialog
        dialog.title = null
        dialog.message = message
        // Closing this dialog continues through SelectPphCallbacks(this, 4).
        dialog.resultCallback = SelectPphCallbacks(this, 4)
        dialog.showMessage(dialog.message)
    }

    fun onActivityStarted(running: Boolean) {
        Logger2.info("SelectPPHBase", "pph: onActivityLoaded(): $running")
        // true means the service bound again (the screen was stopped). Clicks stay blocked while
        // an unload is under way and pending errors are shown. Otherwise the UI is built and the
        // profile list is queued.
        if (running) {
            if (unloadProcessTask != null) allowUserClick(false)
            hasPendingError()
        } else {
            allowUserClick(true)
            processConnection()
            // The profile list is queued and the queue started; SHOW_PROFILES then fills and shows
            // it.
            actionsToDo.add(PendingAction(ACTIONS.SHOW_PROFILES))
            executeNextAction(23)
        }
    }

    /**
     * Asks for the password of the configuration, of the selected process or of the selected profile.
     */
    fun startKioskVerification(what: String) {
        // Any other text gives -1 and returns below without a dialog.
        val kind = when (what) {
            "config" -> 0
            "process" -> 1
            "profile" -> 2
            else -> -1
        }
        val config = layoutState
        val process: ProcessSession?
        var password: String?
        if (kind != 0) {
            if (kind == 1) {
                process = activeProfile!!.getPage(selectedProcess)
                if (process == null) {
                    return
                }
                // A process whose password is empty is marked validated and re-enters the process
                // listener with its session id.
                password = process.process.general.password
                if (password.isEmpty()) {
                    process.process.general.password.isEmpty()
                    process.passwordValidated = true
                    processItemClickListener.onItemClick(null, null, process.sessionId, 0L)
                    return
                }
            } else {
                if (kind != 2) {
                    return
                }
                // A profile whose password is empty is marked validated and re-enters the profile
                // listener with its id.
                password = activeProfile!!.getProfileMain().general.password
                if (password.isEmpty()) {
                    activeProfile!!.setPasswordValidated(true)
                    productsItemClickListener.onItemClick(null, null, activeProfile!!.getId(), 0L)
                    return
                }
                process = null
            }
        } else {
            // A null config password falls back to a fixed value. An empty one opens the
            // configuration screen without asking.
            password = config.applicationMain.applicationGeneral.configPassword
            if (password == null) {
                password = "234"
            } else if (password.isEmpty()) {
                overridePendingTransition(0, 0)
                startActivity(Intent(this, ConfigurationActivity::class.java))
                overridePendingTransition(0, 0)
                return
            }
            process = null
        }
        val builder = AlertDialog.Builder(this)
        builder.setTitle(config.getString(245))
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_enter_config_password, null)
        val text = view.findViewById<View>(R.id.password) as EditText
        // UiActionTask(7) gets the field 333 ms later, after the dialog has had time to show.
        text.postDelayed(UiActionTask(7, this, text), 333L)
        builder.setView(view)
        // PasswordConfirmListener gets the field, the expected password, the kind of check and the
        // process (null for config and profile).
        builder.setPositiveButton(config.getString(101), PasswordConfirmListener(this, text, password, what, process))
        builder.setNegativeButton(config.getString(100), DismissListener(7))
        builder.show()
        // Clicks are enabled again while the dialog is open.
        allowUserClick("", true)
    }

    fun bluetoothClassNotFound(className: String) {
        LoggerService.d("SelectPPH", "scanners: scannerNotSelected(): $className")
        val dialog = AlertDialog.Builder(this).create()
        val config = layoutState
        dialog.setTitle(config.getString(501))
        dialog.setMessage(config.getString(502))
        // The second button is only added on the profile screen. The dialog cannot be cancelled,
        // so one of the buttons must close it.
        dialog.setButton(-1, config.getString(500), ScannerNotSelectedListener(this, 0))
        if (currentView == ACTIONS.SHOW_PROFILES) {
            dialog.setButton(-2, config.getString(100), ScannerSelectListener(this, className, 0))
        }
        dialog.setButton(-3, config.getString(117), ScannerSelectListener(this, className, 1))
        dialog.setCancelable(false)
        dialog.show()
    }

    fun startScannersConnectionTask(reconnect: Boolean) {
        Logger2.info("SelectPPH", "scanners: startConnectingScanners(): $reconnect")
        // connect() returns false when no scanner is configured; the steps then go on at once. The
        // reconnect argument is only logged.
        if (!scannerManager.connect(ProcessClickListener())
        ) {
            LoggerService.warn(
                "SelectPPH",
                "scanners:errors: tried to connect scanners, but no scanner was configured for use."
            )
            beforeProfile()
        }
    }

    /**
     * Result of the scanner connection started by startScannersConnectionTask().
     */
    inner class ProcessClickListener : ConnectionCallback {
        val outer: SelectPPH get() = this@SelectPPH

        override fun onConnected() {
            Logger2.info("SelectPPH", "scanners: onConnected(): scanner/s connected correctly")
            val pph = this@SelectPPH
            // The status goes back to NONE so the lifecycle methods resume their service work, and
            // the next profile step runs.
            pph.status = SelectPPHBase.ACTIVITY_STATUS.NONE
            pph.beforeProfile()
            // TaskRunner(11) is posted 577 ms after the step starts.
            pph.mainHandler.postDelayed(TaskRunner(pph, 11), 577L)
        }

        override fun onError(className: String, errorCode: Int, msg: String) {
            val pph = this@SelectPPH
            // A ProGlove class error with code -1000 opens the scanner choice dialog instead of an
            // error message.
            if (errorCode == -1000 && className == "ProGlove") {
                pph.bluetoothClassNotFound(className)
            } else {
                val dialog = MessageDialog(pph, 1)
                val config = pph.layoutState
                dialog.title = config.getString(501)
                dialog.resultCallback = SelectPphCallbacks(pph, 5)
                // For code -5005 the message must hold two comma-separated parts, given to the
                // format in reverse order. Example: "A,B" fills string 503 with "B" then "A".
                val message = if (errorCode == -5005) {
                    val parts = msg.split(",")
                    String.format(config.getString(503), parts[1], parts[0])
                } else {
                    "$className: $errorCode: $msg"
                }
                dialog.message = message
                dialog.showMessage(dialog.message)
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun eventDeviceConnected(connected: UIEventDeviceConnected) {
        // Sticky, so an event posted before registration still arrives; it is removed so it is not
        // delivered again.
        EventBus.getDefault().removeStickyEvent(connected)
        Logger2.debug("SelectPPH", "pph: eventDeviceConnected(): " + connected.getDeviceType())
        // The device answered, so the scanner timeout is cancelled.
        val thread = connectDevicesTask
        if (thread != null) {
            thread.interrupt()
            connectDevicesTask = null
        }
        if (connected.getDeviceType() == "scanners") {
            LoggerService.d("SelectPPH", "pph: eventDeviceConnected(): " + uiActionState.allDone)
            val state = uiActionState
            // Scanner events after the flow has finished are ignored except for the delayed task
            // at the end.
            if (!state.allDone) {
                state.scannerDone = true
                // Each outcome shows its own error, except a plain success, and then reports the
                // scanner's Bluetooth state to the title bar.
                if (connected.isConfigurationError()) {
                    service.showErrorResource(126, 0)
                    val status = UIEventBluetoothStatus(false)
                    status.setDeviceTypeToScanner()
                    eventBluetooth(status)
                } else if (!connected.isNoDeviceSelected()) {
                    if (!connected.isConnected()) {
                        service.showErrorResource(127, 0)
                    }
                    val status = UIEventBluetoothStatus(connected.isConnected())
                    status.setDeviceTypeToScanner()
                    eventBluetooth(status)
                } else {
                    service.showErrorResource(255, 15)
                    val status = UIEventBluetoothStatus(false)
                    status.setDeviceTypeToScanner()
                    eventBluetooth(status)
                }
                // allDone is read again after the Bluetooth status call. A finished flow shows the
                // process list; otherwise the state machine picks the printer or the next action.
                if (uiActionState.allDone) {
                    actionsToDo.add(PendingAction(ACTIONS.SHOW_PROCESSES))
                    executeNextAction(19)
                } else {
                    LoggerService.d("SelectPPH", "pph: whatToDoNow() #2")
                    uiActionState.whatToDoNow()
                }
            }
        }
        // SelectPphActionTask(0) runs 1555 ms after every device event, whatever the device type.
        mainHandler.postDelayed(SelectPphActionTask(this, 0), 1555L)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventErrorOccurred(occurred: UIEventErrorOccurred): Boolean {
        // Also called by hasPendingError() with an empty event; the event's content is never read,
        // and the message comes from the service's queue. A true result means an error is being
        // shown or retried.
        if (isFinishing) {
            return true
        }
        // While a dialog is open, the posted action is cancelled and put back first, so it runs
        // once the dialog closes.
        if (mZalbeVelQ) {
            runOnUiHandler!!.removeCallbacksAndMessages(null)
            val action = rightNowAction
            if (action != null) {
                action.delay = 0
                actionsToDo.add(0, action)
            }
        } else {
            val message = service.pollErrorMessage()
            if (message != null) {
                // A message still being retried is left alone; the queue is not advanced.
                if (message.getRetryCount() > 0) {
                    return true
                }
                // The posted action is cancelled and put back first with delay 0, so it runs again
                // after the error.
                runOnUiHandler!!.removeCallbacksAndMessages(null)
                val action = rightNowAction
                if (action != null) {
                    action.delay = 0
                    actionsToDo.add(0, action)
                }
                // Socket read, connect and "Socket2." errors are dropped on the profile screen,
                // and the next message is checked instead. Elsewhere their text is replaced by
                // string 158.
                if (message.getMessage().contains("socket closed") && message.getMessage().contains("read")
                    || message.getMessage().startsWith("Socket2.") || message.getMessage().contains("socket connect failed")
                ) {
                    if (currentView == ACTIONS.SHOW_PROFILES) {
                        hasPendingError()
                        return false
                    }
                    message.setMessage(layoutState.getString(158))
                }
                // Showing the dialog sets mZalbeVelQ, which blocks executeAction(),
                // executeNextAction() and host clicks. It also turns off process auto-load, so
                // closing the dialog does not start a process by itself.
                if (!message.isSilent() && !message.isHandled()) {
                    autoLoadProcess = false
                    mZalbeVelQ = true
                    errorDialog = MessageDialog(this, message)
                    errorDialog!!.resultCallback = SelectPphCallbacks(this, 3)
                    if (isFinishing) {
                        LoggerService.e("SelectPPH", "pph: lost message, activity is finishing: " + message.getMessage())
                    } else {
                        updateHeaderCounters(0, 0)
                        val dialog = errorDialog!!
                        dialog.showMessage(dialog.message)
                    }
                    return true
                }
                // A silent or handled message is not shown; the next message in the service queue
                // is checked.
                hasPendingError()
                return false
            }
            // No error waiting: an unfinished device flow with an empty queue asks the state
            // machine for its next step, and the queue advances.
            if (!uiActionState.allDone && actionsToDo.isEmpty()) {
                LoggerService.d("SelectPPH", "pph: whatToDoNow() #3")
                uiActionState.whatToDoNow()
            }
            executeNextAction(5)
        }
        return false
    }

    /**
     * Runs on the main thread (ThreadMode.MAIN). UI work below goes through runOnUiThread or
     * queued actions.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun eventProfileLoaded(loaded: UIEventProfileLoaded) {
        EventBus.getDefault().removeStickyEvent(loaded)
        // 0 is success; 1 and 2 report an error but the profile is still used; 3 and any other
        // value report an error and stop here.
        val result = loaded.getResult()
        val config = layoutState
        var profileOk = true
        if (result != 0) {
            if (result != 1) {
                if (result != 2) {
                    var s: String
                    if (result != 3) {
                        s = config.getString(125)
                        if (loaded.hasErrorMsg()) {
                            s = s + "\n" + loaded.getErrorMsg()
                        }
                    } else {
                        allowUserClick("evenProfileLoaded::RETURN_PROFILE_LOAD_ERROR", true)
                        profilesList.keepScreenOn = false
                        s = config.getString(114)
                        if (loaded.hasErrorMsg()) {
                            s = s + "\n" + loaded.getErrorMsg()
                        }
                    }
                    // Results 3 and above are handed to the service as an API error and stop the
                    // load.
                    service.handleApiError(0, 2, 3, 10, s, null, 0)
                    profileOk = false
                } else {
                    // Result 2 adds the load error text, when there is one, to string 126 and
                    // continues.
                    val s = config.getString(126)
                    val message = if (loaded.hasErrorMsg()) s + "\n" + loaded.getErrorMsg() else s
                    service.handleApiError(0, 2, 1, 10, message, null, 0)
                }
            } else {
                service.handleApiError(0, 2, 1, 10, config.getString(127), null, 0)
            }
        } else {
            zalbeVelApi.logInfo("SelectPPH", "Profile Configured OK")
        }
        if (!profileOk) {
            return
        }
        // The loaded profile is taken from the service, not from the clicked one.
        activeProfile = service.profile
        config.setCurrentProfile(activeProfile)
        val profile = activeProfile!!
        val store = config.api
        // Processes are only built when the profile has none yet; otherwise there is no error to
        // report.
        val error: String? = if (profile.getPageCount() <= 0) {
            run loadProcesses@{
                // Process data comes from configuration 200, one entry per index up to
                // "Processes.Size".
                val processCount = store.getConfigPropInteger(200, "Processes.Size")
                var multiSession = false
                var index = 0
                while (index < processCount) {
                    val processId = store.getConfigPropInteger(200, ConfigurationManager.fillIndex(index, "Processes[#].Index"))
                    val process = ProcessSession(profile, processId)
                    // A missing path becomes "", and a trailing slash is removed: "procs/a/"
                    // becomes "procs/a".
                    var path = store.getConfigPropString(200, ConfigurationManager.fillIndex(index, "Processes[#].Path"))
                    if (path == null) {
                        path = ""
                    }
                    process.iconDir = path
                    if (path.isNotEmpty() && process.iconDir.endsWith("/")) {
                        val current = process.iconDir
                        process.iconDir = current.substring(0, current.length - 1)
                    }
                    val name = store.getConfigPropString(200, ConfigurationManager.fillIndex(index, "Processes[#].Name"))
                    val previousName = process.name
                    val globalConfig = ConfigurationManager.instance
                    val id = process.sessionId
                    var autoHost = -1
                    var s: String? = run loadJson@{
                        // When the new session has no name yet, its name is set to "" and the JSON
                        // file is not read.
                        if (previousName == null) {
                            process.name = ""
                            return@loadJson null
                        }
                        process.name = name
                        val main: ProcessMain?
                        try {
                            // The process file is read with Gson; any exception becomes the error
                            // text for this process, which stops the whole load.
                            main = FileReader(process.iconDir + "/_tnx_process.jcf").use { reader ->
                                Gson().fromJson(reader, ProcessMain::class.java)
                            }
                            process.process = main
                        } catch (e: Exception) {
                            LoggerService.exception("Process", e)
                            return@loadJson "loading process: " + e.message
                        }
                        if (main == null) {
                            return@loadJson globalConfig.getString(619)
                        }
                        // default values for the options missing in older process files
                        val keyboard = main.keyboard
                        if (keyboard.customKeyboardWidget == null) {
                            keyboard.customKeyboardWidget = CustomKeyboardWidget().apply { on = true }
                        }
                        if (process.process.keyboard.virtualKeyboardWidget == null) {
                            keyboard.virtualKeyboardWidget = VirtualKeyboardWidget().apply { on = true }
                        }
                        val customKeyboard = keyboard.customKeyboard
                        if (customKeyboard.slideUsingScreen == null) {
                            customKeyboard.slideUsingScreen = true
                        }
                        if (customKeyboard.slideUsingKeyboard == null) {
                            customKeyboard.slideUsingKeyboard = true
                        }
                        val virtualKeyboard = keyboard.virtualKeyboard
                        if (virtualKeyboard.slideUsingScreen == null) {
                            virtualKeyboard.slideUsingScreen = true
                        }
                        if (virtualKeyboard.slideUsingKeyboard == null) {
                            virtualKeyboard.slideUsingKeyboard = true
                        }
                        val customKeyboardWidget = keyboard.customKeyboardWidget
                        if (customKeyboardWidget.slideUsingKeyboard == null) {
                            customKeyboardWidget.slideUsingKeyboard = true
                        }
                        val virtualKeyboardWidget = keyboard.virtualKeyboardWidget
                        if (virtualKeyboardWidget.slideUsingKeyboard == null) {
                            virtualKeyboardWidget.slideUsingKeyboard = true
                        }
                        // Every host in the JSON gets an SSL section, so the host loop below can
                        // read ssl.on.
                        val hosts = process.process.hosts
                        if (hosts != null && hosts.size > 0) {
                            for (host in process.process.hosts) {
                                if (host.ssl == null) {
                                    host.ssl = HostSSL()
                                }
                            }
                        }
                        val json = process.process
                        val session = json.multiSession
                        // A missing multi-session section is created; a present one without a key
                        // gets "".
                        if (session == null) {
                            json.multiSession = ProcessMultiSession()
                        } else if (session.sessionKey == null) {
                            session.sessionKey = ""
                        }
                        val currentSession = json.multiSession
                        val sessionId = currentSession.sessionId
                        // The session id is kept to its first character: "AB" becomes "A".
                        if (sessionId == null) {
                            currentSession.sessionId = ""
                        } else if (sessionId.length > 1) {
                            currentSession.sessionId = json.multiSession.sessionId.substring(0, 1)
                        }
                        try {
                            val colors = json.multiSession
                            colors.opaqueBlackArgb = Color.parseColor(colors.textColor)
                        } catch (e: RuntimeException) {
                            // Only the listed exceptions fall back to a default colour; any other
                            // runtime exception is thrown again.
                            if (e !is NullPointerException && e !is IllegalArgumentException && e !is StringIndexOutOfBoundsException) {
                                throw e
                            }
                            json.multiSession.opaqueBlackArgb = -16777216
                            LoggerService.e("Process", "multisession: textColor error: " + e.message)
                        }
                        try {
                            val colors = json.multiSession
                            colors.opaqueWhiteArgb = Color.parseColor(colors.backgroundColor)
                        } catch (e: RuntimeException) {
                            if (e !is NullPointerException && e !is IllegalArgumentException && e !is StringIndexOutOfBoundsException) {
                                throw e
                            }
                            json.multiSession.opaqueWhiteArgb = -1
                            LoggerService.e("Process", "multisession: backgroundColor error: " + e.message)
                        }
                        val keys = json.multiSession
                        // -11111 stays for both indexes unless the key is four characters starting
                        // with "08". Example: "080A" gives row 0x080A = 2058 and column 0x0A = 10.
                        keys.defaultRowIndex = -11111
                        keys.defaultColumnIndex = -11111
                        val sessionKey = keys.sessionKey
                        if (!sessionKey.isEmpty() && sessionKey.length <= 4 && sessionKey.startsWith("08")
                            && sessionKey.length == 4
                        ) {
                            try {
                                json.multiSession.defaultRowIndex = Integer.parseInt(json.multiSession.sessionKey, 16)
                                json.multiSession.defaultColumnIndex = Integer.parseInt(json.multiSession.sessionKey.substring(2), 16)
                            } catch (e: NumberFormatException) {
                                e.printStackTrace()
                            }
                        }
                        val processJson = process.process
                        val remoteDisplay = processJson.remoteDisplay
                        // Only the first missing part is filled, checked in this order: the whole
                        // section, then the web server, then the web socket.
                        if (remoteDisplay == null) {
                            processJson.remoteDisplay = ProcessRemoteDisplayMain()
                        } else if (remoteDisplay.processRemoteDisplayWebServer == null) {
                            remoteDisplay.processRemoteDisplayWebServer = ProcessRemoteDisplayWebServer()
                        } else if (remoteDisplay.processRemoteDisplayWebSocket == null) {
                            remoteDisplay.processRemoteDisplayWebSocket = ProcessRemoteDisplayWebSocket()
                        }
                        val loadedJson = process.process
                        val common = loadedJson.emulation.common
                        val beepVolume = common.beepVolume
                        // A beep volume outside 0..100, such as 150, becomes 0. ProcessLoadTask
                        // then uses the application's volume, since it treats 0 or less that way.
                        if (beepVolume < 0 || beepVolume > 100) {
                            common.beepVolume = 0
                        }
                        val general = loadedJson.general
                        if (general.password == null) {
                            general.password = ""
                        }
                        val processKeyboard = loadedJson.keyboard
                        // A missing icon action defaults to the virtual keyboard and is stored in
                        // upper case.
                        if (processKeyboard.kbdIconClick == null) {
                            processKeyboard.kbdIconClick = "VIRTUAL_KEYBOARD"
                        }
                        processKeyboard.kbdIconClick = processKeyboard.kbdIconClick.uppercase(Locale.getDefault())
                        // Logs the values that may have just been defaulted, for this process.
                        val api = ZalbeVelApi.instance
                        api.logInfo("Process", String.format("PRC::%s::Process Id: %d", process.name, id))
                        api.logInfo(
                            "Process",
                            String.format(
                                "PRC::%s::Keyboard.VirtualKeyboard.SlideUsingScreen: %b",
                                process.name, keyboard.virtualKeyboard.slideUsingScreen
                            )
                        )
                        api.logInfo(
                            "Process",
                            String.format(
                                "PRC::%s::Keyboard.VirtualKeyboard.SlideUsingKeyboard: %b",
                                process.name, keyboard.virtualKeyboard.slideUsingKeyboard
                            )
                        )
                        api.logInfo(
                            "Process",
                            String.format(
                                "PRC::%s::Keyboard.CustomKeyboard.SlideUsingScreen: %b",
                                process.name, keyboard.customKeyboard.slideUsingScreen
                            )
                        )
                        api.logInfo(
                            "Process",
                            String.format(
                                "PRC::%s::Keyboard.CustomKeyboard.SlideUsingKeyboard: %b",
                                process.name, keyboard.customKeyboard.slideUsingKeyboard
                            )
                        )
                        api.logInfo(
                            "Process",
                            String.format(
                                "PRC::%s::Keyboard.CustomKeyboardWidget.SlideUsingKeyboard: %b",
                                process.name, keyboard.customKeyboardWidget.slideUsingKeyboard
                            )
                        )
                        api.logInfo(
                            "Process",
                            String.format(
                                "PRC::%s::Keyboard.VirtualKeyboardWidget.SlideUsingKeyboard: %b",
                                process.name, keyboard.virtualKeyboardWidget.slideUsingKeyboard
                            )
                        )
                        api.logInfo(
                            "Process",
                            String.format(
                                "PRC::%s::Emulation.Common.BeepVolume: %d",
                                process.name, process.process.emulation.common.beepVolume
                            )
                        )
                        null
                    }
                    // The configuration values are read only when the JSON part succeeded.
                    if (s == null) {
                        // The config value is 1-based and 0 or less means none. Example: 2 becomes
                        // host 1, and 0 stays -1.
                        val autoConnect = store.getConfigPropInteger(processId, "General.AutoConnectHost")
                        if (autoConnect > 0) {
                            autoHost = autoConnect - 1
                        }
                        process.autoConnectHost = autoHost
                        process.screenHeight = store.getConfigPropInteger(processId, "Display.TelnetScreen.Height")
                        process.screenWidth = store.getConfigPropInteger(processId, "Display.TelnetScreen.Width")
                        process.viewportRows = store.getConfigPropInteger(processId, "Display.TelnetScreen.Viewport.Rows")
                        process.viewportColumns = store.getConfigPropInteger(processId, "Display.TelnetScreen.Viewport.Columns")
                        process.fontSize = store.getConfigPropInteger(processId, "Display.TelnetScreen.Viewport.FontSize")
                        // 0 means grid size; any other value means font size.
                        process.cellSize = if (store.getConfigPropInteger(processId, "Display.TelnetScreen.Viewport.CellSize") == 0) {
                            TerminalView.CellSize.GRID_SIZE
                        } else {
                            TerminalView.CellSize.FONT_SIZE
                        }
                        process.keyboardSize = store.getConfigPropInteger(processId, "Keyboard.VirtualKeyboard.Size").toFloat()
                        process.virtualKeyboardEnabled = store.getConfigPropBoolean(processId, "Keyboard.VirtualKeyboard.On")
                        process.mainKeyboardPath = store.getConfigPropString(processId, "KeyboardConfigPath")
                        process.widgetKeyboardPath = store.getConfigPropString(processId, "KeyboardWidgetConfigPath")
                        process.usesVoice = store.getConfigPropBoolean(processId, "General.UsesVoice")
                        process.keyboardType = store.getConfigPropInteger(processId, "General.EmulationType")
                        process.usesTriggers = store.getConfigPropBoolean(processId, "General.UsesTriggers")
                        process.customKeyboardKeepOpen = store.getConfigPropBoolean(processId, "Keyboard.CustomKeyboard.KeepOpen")
                        process.keyboardVisible =
                            store.getConfigPropBoolean(processId, "Keyboard.VirtualKeyboard.VisibleByDefault")
                        store.getConfigPropBoolean(processId, "Keyboard.VirtualKeyboardWidget.VisibleByDefault")
                        val landscapeOrientation =
                            store.getConfigPropInteger(processId, "Keyboard.VirtualKeyboard.LandscapeOrientation")
                        // In landscape, modes 0 and 2 give a wide landscape keyboard, 1 none, and
                        // 3 a narrow one. Any other value leaves both fields unchanged. In
                        // portrait both are off.
                        if (globalConfig.landscape) {
                            when (landscapeOrientation) {
                                0 -> {
                                    process.landscapeKeyboard = true
                                    process.keyboardInLandscapeWide = true
                                }

                                1 -> {
                                    process.landscapeKeyboard = false
                                    process.keyboardInLandscapeWide = false
                                }

                                2 -> {
                                    process.landscapeKeyboard = true
                                    process.keyboardInLandscapeWide = true
                                }

                                3 -> {
                                    process.landscapeKeyboard = true
                                    process.keyboardInLandscapeWide = false
                                }
                            }
                        } else {
                            process.landscapeKeyboard = false
                            process.keyboardInLandscapeWide = false
                        }
                        // Only colour entries numbered 0 to 15 replace a palette slot. Example:
                        // Number 3 with R 255, G 0, B 0 sets slot 3 to Color.rgb(255, 0, 0). Other
                        // numbers are skipped.
                        val colorCount = store.getConfigPropInteger(processId, "Display.TelnetScreen.Colors.Size")
                        if (colorCount > 0) {
                            val colors = process.ansiPalette
                            for (i in 0 until colorCount) {
                                val number = store.getConfigPropInteger(
                                    processId,
                                    ConfigurationManager.fillIndex(i, "Display.TelnetScreen.Colors[#].Number")
                                )
                                if (number >= 0 && number < 16) {
                                    colors[number] = Color.rgb(
                                        store.getConfigPropInteger(processId, ConfigurationManager.fillIndex(i, "Display.TelnetScreen.Colors[#].R")),
                                        store.getConfigPropInteger(processId, ConfigurationManager.fillIndex(i, "Display.TelnetScreen.Colors[#].G")),
                                        store.getConfigPropInteger(processId, ConfigurationManager.fillIndex(i, "Display.TelnetScreen.Colors[#].B"))
                                    )
                                }
                            }
                            if (colors.size >= 16) {
                                process.ansiPalette = colors
                            }
                        }
                        // The profile is marked as having multi-session keys when any process has
                        // a non-empty session key.
                        val session = process.process.multiSession
                        if (session != null && !TextUtils.isEmpty(session.sessionKey)) {
                            multiSession = true
                        }
                        // "monospace", in any case, becomes null; other font names are stored in
                        // lower case.
                        var fontName = store.getConfigPropString(processId, "Display.TelnetScreen.FontName")
                        if (fontName != null && fontName.lowercase(Locale.getDefault()) == "monospace") {
                            fontName = null
                        }
                        process.fontName = fontName?.lowercase(Locale.getDefault())
                        if (store.getConfigPropBoolean(processId, "Keyboard.CustomKeyboard.On")) {
                            process.customKeyboardSize = store.getConfigPropInteger(processId, "Keyboard.CustomKeyboard.Size")
                            var fixed = store.getConfigPropBoolean(processId, "Keyboard.CustomKeyboard.Fixed")
                            process.keyboardCustom = true
                            // Without the virtual keyboard, a landscape keyboard turns off the
                            // fixed custom keyboard. Example: landscapeKeyboard true and fixed
                            // true give false.
                            if (!process.virtualKeyboardEnabled) {
                                fixed = !process.landscapeKeyboard && fixed
                            }
                            process.customKeyboardFixed = fixed
                        } else {
                            process.keyboardCustom = false
                            process.customKeyboardFixed = false
                        }
                        // 0 gives tactile on touch, 1 adds drag, 3 adds release; any other value,
                        // 2 included, turns tactile off.
                        when (store.getConfigPropInteger(processId, "Display.Tactile.OnDrag")) {
                            0 -> {
                                process.tactileOnDrag = false
                                process.tactileOn = true
                                process.tactileOnRelease = false
                            }

                            1 -> {
                                process.tactileOnDrag = true
                                process.tactileOn = true
                                process.tactileOnRelease = false
                            }

                            3 -> {
                                process.tactileOnDrag = false
                                process.tactileOn = true
                                process.tactileOnRelease = true
                            }

                            else -> {
                                process.tactileOnDrag = false
                                process.tactileOn = false
                                process.tactileOnRelease = false
                            }
                        }
                        val hostCount = store.getConfigPropInteger(id, "Hosts.Size")
                        val processJson = process.process
                        var hostIndex = 0
                        // Hosts are read until the configured count. One exception ends the loop
                        // with a "loading hosts:" error, and a process left with no host gets "no
                        // hosts found".
                        while (true) {
                            val hosts = process.hosts
                            if (hostIndex >= hostCount) {
                                s = if (hosts.size > 0) null else "no hosts found"
                                break
                            }
                            try {
                                val host = HostConnection(process, hostIndex)
                                var address = store.getConfigPropString(id, ConfigurationManager.fillIndex(hostIndex, "Hosts[#].Server.Host"))
                                if (address == null) {
                                    address = ""
                                }
                                host.host = address
                                host.port = store.getConfigPropInteger(id, ConfigurationManager.fillIndex(hostIndex, "Hosts[#].Server.Port"))
                                host.label = store.getConfigPropString(id, ConfigurationManager.fillIndex(hostIndex, "Hosts[#].Label"))
                                host.proxyOn = store.getConfigPropBoolean(id, ConfigurationManager.fillIndex(hostIndex, "Hosts[#].Proxy.On"))
                                // The JSON host list is indexed with the config index, so it must
                                // have at least as many entries as the config count.
                                host.setSshConfig(processJson.hosts[hostIndex].ssh)
                                val ssl = processJson.hosts[hostIndex].ssl
                                host.sslEnabled = ssl.on
                                host.sslTimeout = ssl.timeout
                                if (host.proxyOn) {
                                    store.getConfigPropString(id, ConfigurationManager.fillIndex(hostIndex, "Hosts[#].Proxy.Host"))
                                    store.getConfigPropInteger(id, ConfigurationManager.fillIndex(hostIndex, "Hosts[#].Proxy.Port"))
                                    host.proxyAutoRetry =
                                        store.getConfigPropBoolean(id, ConfigurationManager.fillIndex(hostIndex, "Hosts[#].Proxy.AutoRetry"))
                                    host.proxyBeepOnRetry =
                                        store.getConfigPropBoolean(id, ConfigurationManager.fillIndex(hostIndex, "Hosts[#].Proxy.BeepOnRetry"))
                                    host.retryBeepFile =
                                        store.getConfigPropString(id, ConfigurationManager.fillIndex(hostIndex, "Hosts[#].Proxy.RetryBeepFile"))
                                    // The proxy retry timeout is at least 500 ms: 200 becomes 500.
                                    host.proxyRetryTimeout = Math.max(
                                        store.getConfigPropInteger(id, ConfigurationManager.fillIndex(hostIndex, "Hosts[#].Proxy.RetryTimeout")),
                                        500
                                    )
                                }
                                hosts.add(host)
                                hostIndex++
                                continue
                            } catch (e: Exception) {
                                e.printStackTrace()
                                s = "loading hosts: " + e.message
                            }
                            break
                        }
                        // Only a fully loaded process joins the profile; index moves on only in
                        // that case.
                        if (s == null) {
                            profile.pages.add(process)
                            index++
                            continue
                        }
                    }
                    // One failing process clears every page already added and ends the load with
                    // its error.
                    profile.clearPages()
                    return@loadProcesses s
                }
                profile.setHasMultiSessionKeys(multiSession)
                // A profile with no process at all is reported as an error.
                if (profile.getPageCount() <= 0) "no processes found" else null
            }
        } else {
            null
        }
        if (error == null) {
            // The profile decides whether Bluetooth is turned off when it is unloaded.
            // SelectPphActionTask(4) runs on the UI thread.
            disableBluetoothOnUnload = activeProfile!!.managesBluetooth()
            runOnUiThread(SelectPphActionTask(this, 4))
            // The header cache takes the profile's settings here, after the profile click turned
            // it off.
            val cache = HeaderCache.INSTANCE
            val enabled = activeProfile!!.isCacheEnabled()
            cache.enabled = enabled
            val persistent = activeProfile!!.isCachePersistent()
            val size = activeProfile!!.getCacheSize()
            cache.persistent = persistent
            cache.maxSize = size
            profileReady = true
            val main = activeProfile!!.getProfileMain()
            // Each load gets a fresh state. getNextAction() picks the SPP scanner first, then the
            // printer, then SHOW_PROCESSES. Example: SPP and printer both on start with
            // CONNECT_SCANNER_SPP.
            val state = UIActionState()
            uiActionState = state
            state.allDone = false
            state.sppPackage = loaded.getScannerPkg()
            val current = uiActionState
            current.nextAction = ACTIONS.SHOW_PROCESSES
            val scanner = main.scanner
            current.usesSpp = scanner.bluetoothSPP.on || scanner.bluetoothHID.on
            current.usesPrinter = main.printer.on
            val next = current.getNextAction()
            val action = PendingAction(next)
            // The first device or view action waits 999 ms after being posted.
            action.delay = 999
            actionsToDo.add(action)
            Logger2.debug("SelectPPH", "pph: action: peek: " + actionsToDo.peekLast().action)
            executeNextAction(7)
            // The beacon option is added to the pending options after the queue has been started.
            if (activeProfile!!.usesBeacons()) {
                val option = LoadProfileOptions.OptionData()
                option.type = 4
                option.value = Gson().toJson(main.beacon)
                val options = loadProfileOptions!!
                LoggerService.d("LoadProfileOptions", "eml: adding Option: " + LoadProfileOptions.optionName(option.type))
                options.pendingOptions.add(option)
            }
        } else {
            // On failure the wifi log is closed, the profile is unloaded and the message is shown.
            // Closing the dialog continues through SelectPphCallbacks.
            val svc = service
            LoggerService.d("ZalbeVelService", "todoProfileScreen()")
            if (svc.wifiLogger != null) {
                LoggerService.d("ZalbeVelServiceBase", "wifis: deactivateWifiLog()")
                val wifiLog = svc.wifiLogger!!
                val handler = wifiLog.fileHandler
                if (handler != null) {
                    handler.flush()
                    handler.close()
                    wifiLog.fileHandler = null
                }
                svc.wifiLogger = null
            }
            config.setCurrentProfile(null)
            unloadProfile()
            val dialog = MessageDialog(this, 1)
            licensingDialog = dialog
            dialog.title = null
            dialog.message = error
            dialog.resultCallback = SelectPphCallbacks(this, 0)
            dialog.showMessage(dialog.message)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventTitleBarMenuClicked(clicked: UIEventTitleBarMenuClicked) {
        when (clicked.menuId) {
            R.id.popup_calibrate -> {
                // The calibrate item only sets a flag and disables the item until the profile list is shown again.
                settings.putBoolean("forceCalibrate", true)
                actionBar.toolbarHelper.disabledItemIds = intArrayOf(R.id.popup_calibrate)
            }

            R.id.popup_main_menu -> {
                // The main menu result (315) brings back the profile list.
                val intent = Intent(this, MainMenuActivity::class.java)
                overridePendingTransition(0, 0)
                startActivityForResult(intent, 315)
                overridePendingTransition(0, 0)
            }

            // Opening the configuration needs the config password, unless it is empty.
            R.id.popup_configuration -> startKioskVerification("config")

            R.id.popup_test_menu -> {
                val intent = Intent(this, TestMenuActivity::class.java)
                // The test menu gets the active profile; its result (333) only re-enables clicks.
                intent.putExtra("profile", activeProfile)
                overridePendingTransition(0, 0)
                startActivityForResult(intent, 333)
                overridePendingTransition(0, 0)
            }
        }
    }

    fun populateProcessesList() {
        mAllowAutoLoadHost = true
        // An existing process list is kept; only the host adapter is dropped, so the host list is
        // rebuilt for the next process.
        if (processAdapter != null) {
            hostAdapter = null
            return
        }
        Workers.Warmup().start()
        val processesData = ArrayList<ListItem>()
        // A profile with no process shows an error, but the empty list is still built.
        if (activeProfile!!.getPageCount() == 0) {
            service.showErrorResource(267, 0)
        }
        var autoLoadProcessIndex = -1
        for (procData in activeProfile!!.pages) {
            val name = procData.name
            val proc = ListItem(procData.sessionId, 2, name)
            val config = layoutState
            // A process auto-loads when it matches the auto process name while an auto host index
            // is set, or when it is the profile's startup process. Both checks ignore case, and
            // the last match wins.
            if (config.autoHostIndex > 0 && config.autoProcessName.equals(name, ignoreCase = true)
                || activeProfile!!.getStartupProcess().equals(procData.name, ignoreCase = true)
            ) {
                autoLoadProcessIndex = procData.sessionId
            }
            val hosts = procData.hosts
            // The subtitle shows the only host, or else the auto-connect host when there is one.
            if (hosts.size == 1) {
                proc.subtitle = hosts[0].label
            } else {
                val autoHost = procData.autoConnectHost
                if (autoHost >= 0) {
                    proc.subtitle = hosts[autoHost].label
                }
            }
            proc.icon = procData.icon
            processesData.add(proc)
        }
        processAdapter = ItemAdapter(this, processesData)
        processesList.adapter = processAdapter
        processesList.onItemClickListener = processItemClickListener
        profileListView.visibility = View.GONE
        processesListView.visibility = View.VISIBLE
        Logger2.debug("SelectPPH", "breadcrumb: process autoLoad: $autoLoadProcessIndex ($autoLoadProcess)")
        // A pending error keeps the list idle; auto-load is cleared below either way, so it
        // happens only once.
        if (!hasPendingError()) {
            if (autoLoadProcess && autoLoadProcessIndex != -1) {
                actionsToDo.add(PendingAction(ACTIONS.LOAD_PROCESS, autoLoadProcessIndex))
            } else {
                allowUserClick("process list loaded", true)
            }
        }
        autoLoadProcess = false
    }

    override fun onLegacyScannerError(error: Int, className: String, msg: String) {
        super.onLegacyScannerError(error, className, msg)
        mNewModeEnabled = false
        val config = layoutState
        // Error 100 names the BT Pairing app when the message mentions bluetooth_pairing, error
        // 101 uses string 230, and other codes show nothing. "%s" is replaced by the name before
        // formatting.
        if (error != 100) {
            if (error == 101) {
                val message = String.format(Locale.getDefault(), config.getString(230).replace("%s", className))
                service.showErrorMessage(0, message)
            }
        } else {
            val name = if (msg.contains("bluetooth_pairing")) "BT Pairing" else className
            val message = String.format(Locale.getDefault(), config.getString(231).replace("%s", name))
            service.showErrorMessage(0, message)
        }
        allowUserClick("onLegacyScannerError()", true)
    }

    fun openScannerApp(msg: String?) {
        val intent = if (activeProfile!!.isDataWedgeEnabled()) {
            Intent(this, LicenseActivityZebra::class.java)
        } else {
            Intent(this, LicenseActivity::class.java)
        }
        intent.putExtra("error", msg)
        // The licence activity's result goes to the launcher's callback. The fade-in is applied
        // after the launch.
        licenseLauncher!!.launch(intent)
        overridePendingTransition(R.anim.activity_fade_in_170, 0)
    }

    fun unloadProfile() {
        LoggerService.d("SelectPPHBase", "pph: UnloadingProfile: #2")
        // UnloadProfileTask comes from the base class; Bluetooth is turned off right after it
        // starts when the loaded profile managed it.
        unloadTask = this.UnloadProfileTask()
        unloadTask!!.execute()
        if (disableBluetoothOnUnload) {
            lazyBluetooth.disableBluetooth()
        }
    }

    /**
     * Shows on the title bar whether every scanner is connected.
     */
    fun refreshScannerState() {
        val config = layoutState
        val allConnected = scannerManager.allConnected()
        var sppOn = false
        // With no current profile the lookup throws NullPointerException and SPP counts as off.
        try {
            sppOn = config.currentProfile.getProfileMain().scanner.bluetoothSPP.on
        } catch (ignored: NullPointerException) {
        }
        val status: UIEventBluetoothStatus
        // With no client scanner, no SPP and the manager not all connected, the status is "not
        // connected". Otherwise every registry scanner must be connected, plus the SPP link when
        // SPP is on.
        if (!service.clientRegistry!!.scanners.isEmpty() || sppOn || allConnected) {
            var allReady = true
            for (device in scannerRegistry.scanners) {
                if (!device.connected) {
                    allReady = false
                    break
                }
            }
            status = if (sppOn) {
                UIEventBluetoothStatus(allConnected && allReady && sppConnected, false)
            } else {
                UIEventBluetoothStatus(allReady && allConnected, false)
            }
        } else {
            status = UIEventBluetoothStatus(false, true)
        }
        val titleHeader = actionBar
        // UiActionTask(21) delivers the status to the title bar on its UI thread.
        titleHeader.activity.runOnUiThread(UiActionTask(21, titleHeader, status))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val config = layoutState
        // During shutdown clicks stay blocked and the result is ignored.
        if (app.shuttingDown) {
            allowUserClick("", false)
            return
        }
        refreshScannerState()
        // The terminal window unregisters this activity from the EventBus, so the subscription is
        // restored here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        Logger2.debug("SelectPPH", "pph: onActivityResult(): $requestCode")
        profileReady = false
        progressBar?.visibility = View.GONE
        LoggerService.d("SelectPPH", "pph: gone 9:  $requestCode")
        when (requestCode) {
            313 -> {
                allowUserClick("onActivityResult1", true)
                val extras = data?.extras
                // A missing stayHost extra counts as true. False unloads the processes and the
                // profile, and may exit the app.
                if (extras != null && !extras.getBoolean("stayHost", true)) {
                    unloadProcessTask = ProcessUnloadTask()
                    unloadProcessTask!!.execute(true)
                    if (config.applicationMain.applicationGeneral.exitOnLastHostClose) {
                        Logger2.info("SelectPPH", "infos: exitOnLastHostClose set to true, exiting...")
                        exitZalbeVel()
                    }
                    return
                }
                val process = activeProfile!!.getPage(selectedProcess)
                // A missing process or one with at most one host goes back to the process list and
                // unloads the processes. Otherwise the host list is shown again.
                if (process == null || process.hosts.size <= 1) {
                    processAdapter = null
                    autoLoadProcess = false
                    mAllowAutoLoadHost = false
                    actionsToDo.add(PendingAction(ACTIONS.SHOW_PROCESSES))
                    unloadProcessTask = ProcessUnloadTask()
                    unloadProcessTask!!.execute(false)
                    return
                }
                actionsToDo.add(PendingAction(ACTIONS.SHOW_HOSTS_NOT_RUN))
            }

            // Back from the main menu: the profile list.
            315 -> actionsToDo.add(PendingAction(ACTIONS.SHOW_PROFILES))

            333 -> actionsToDo.add(PendingAction(ACTIONS.ALLOW_USER_CLICK))

            else -> {
                allowUserClick("onActivityResult2", true)
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    @SuppressLint("HardwareIds")
    override fun onCreate(savedInstanceState: Bundle?) {
        Logger2.debug("SelectPPH", "onCreate(): $savedInstanceState")
        super.onCreate(savedInstanceState)
        // Without a running service nothing is restored and the fields keep their defaults.
        if ((application as TnxApplication).service != null) {
            Logger2.info("SelectPPHBase", "pph: recoverSavedState(): savedInstanceState: " + (savedInstanceState != null))
            if (savedInstanceState != null) {
                selectedHost = savedInstanceState.getInt("mSelectedHost")
                selectedProcess = savedInstanceState.getInt("mSelectedProcess")
            } else {
                selectedProcess = -1
                selectedHost = -1
            }
            // A restart restores the view, the auto-load flags and up to 55 queued actions.
            // Reading stops at the first missing index.
            if (savedInstanceState != null && savedInstanceState.getBoolean("restart")) {
                currentView = savedInstanceState.getSerializable("mCurrentView") as ACTIONS?
                previousViewAFR = currentView
                mDoSkip = savedInstanceState.getBoolean("wasHostStarted")
                mAllowAutoLoadHost = savedInstanceState.getBoolean("mAllowAutoLoadHost")
                mAllowAutoLoadProfile = savedInstanceState.getBoolean("mAllowAutoLoadProfile")
                autoLoadProcess = savedInstanceState.getBoolean("mAllowAutoLoadProcess")
                for (i in 0 until 55) {
                    val action = savedInstanceState.getSerializable("action1_$i") as ACTIONS? ?: break
                    Logger2.info("SelectPPH", "pph: recovering action: $action")
                    if (!this::actionsToDo.isInitialized) {
                        actionsToDo = LinkedList()
                    }
                    val pAction = PendingAction(action)
                    pAction.delay = savedInstanceState.getInt("action2_$i")
                    pAction.stopped = savedInstanceState.getBoolean("action3_$i")
                    // The restored data is always an Int, because onSaveInstanceState() only
                    // stores actions whose data is null or an Int.
                    pAction.data = savedInstanceState.getInt("action4_$i")
                    actionsToDo.addLast(pAction)
                }
                processConnection()
            } else {
                // A fresh start arms every auto-load step.
                currentView = ACTIONS.SHOW_NONE
                mAllowAutoLoadHost = true
                autoLoadProcess = true
                mAllowAutoLoadProfile = true
            }
            layoutState.setCurrentProfile(null)
            // The SPP scanner timeout is 15000 ms.
            timeToWaitForDevicesConnection = 15000
            mNewModeEnabled = false
            unloadProcessTask = null
            runOnUiHandler = Handler(Looper.getMainLooper())
            mKioskFunctions = KioskFunctions(this, this)
            uiActionState = UIActionState()
            // allDone starts true, so whatToDoNow() does nothing before a profile loads.
            uiActionState.allDone = true
            loadProfileOptions = null
            licenseLauncher = registerForActivityResult(
                ActivityResultContracts.StartActivityForResult(),
                SelectPphCallbacks(this, 2)
            )
        }
        // The queue must exist even when no service was found above.
        if (!this::actionsToDo.isInitialized) {
            actionsToDo = LinkedList()
        }
    }

    override fun onDestroy() {
        LoggerService.d("SelectPPH", "pph: onDestroy()")
        val functions = mKioskFunctions
        // A dialog that outlives the activity gets no callback, and its countdown stops.
        functions?.disconnectEmdk()
        val error = errorDialog
        if (error != null) {
            error.resultCallback = null
            error.countdownActive = false
            error.countdownTimer?.interrupt()
            errorDialog = null
        }
        val licensing = licensingDialog
        if (licensing != null) {
            // The licence options dialog is a MessageDialog2, the licensing error dialogs are MessageDialogs.
            val dialog = if (licensing is MessageDialog2) licensing.dialog else (licensing as MessageDialog).dialog
            // A MessageDialog2 or MessageDialog whose dialog is null has nothing to dismiss.
            if (dialog != null) {
                dialog.dismiss()
            }
            licensingDialog = null
        }
        val window = wifiPopup
        if (window != null) {
            window.dismiss()
            wifiPopup = null
        }
        val svc = service
        // The service is stopped only after a user exit and when no client is connected to it.
        if (svc != null && svc.getConnectedCount() == 0 && isUserExit) {
            service.profile = null
            stopService(serviceIntent)
        }
        SelectPPHBase.started = false
        app.activityClass = null
        super.onDestroy()
    }

    override fun onIconClickWifiInfo(view: View) {
        super.onIconClickWifiInfo(view)
        // The popup sits 125 px below the top of the profile list in portrait and 17 px in
        // landscape.
        val yOffset = if (!layoutState.landscape) 125 else 17
        WifiInfoPopup(this).showAtLocation(profilesList, Gravity.TOP, 0, yOffset)
    }

    override fun onPause() {
        Logger2.debug("SelectPPH", "pph: onPause(): $status")
        // Skipped while the scanner library is configuring. Otherwise the scanner timeout is
        // cancelled and the service drops its profile until onResume().
        if (status == SelectPPHBase.ACTIVITY_STATUS.NONE) {
            val thread = connectDevicesTask
            if (thread != null) {
                thread.interrupt()
                connectDevicesTask = null
            }
            val svc = service
            svc?.profile = null
        }
        super.onPause()
    }

    override fun onResume() {
        Logger2.debug("SelectPPH", "pph: onResume(): $status")
        super.onResume()
        // A shutdown that began while the activity was away exits at once.
        if (app.shuttingDown) {
            exitZalbeVel()
            return
        }
        // The service holds this screen's profile again, as the other profile screens hand it on
        // resume (onPause and the menus and licence screen clear it).
        service?.profile = activeProfile
        // Checks only run when the activity is idle: no exit, no profile steps, no unload, and
        // options present but not running.
        if (status == SelectPPHBase.ACTIVITY_STATUS.NONE) {
            LoggerService.d("SelectPPH", "onResumeNone()")
            if (!isUserExit && !mNewModeEnabled && unloadProcessTask == null) {
                val options = loadProfileOptions
                if (options != null && !options.running) {
                    val handler = mainHandler
                    // A finished flow with no scanner connection on the service posts
                    // SelectPphActionTask(2) after 513 ms and stops here.
                    if (handler != null && uiActionState.allDone) {
                        val svc = service
                        if (svc == null || svc.scannerConnection == null) {
                            handler.postDelayed(SelectPphActionTask(this, 2), 513L)
                            return
                        }
                    }
                    val state = uiActionState
                    // A scanner wait whose timeout thread onPause() cancelled is resumed through
                    // the state machine.
                    if (!state.allDone && state.currentAction == ACTIONS.WAIT_FOR_SCANNER && !state.scannerDone
                        && connectDevicesTask == null
                    ) {
                        state.whatToDoNow()
                    }
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Logger2.info("SelectPPH", "onSaveInstanceState()")
        val config = layoutState
        // A null layoutState saves restart = false, so onCreate() starts fresh.
        if (config != null) {
            outState.putSerializable("mCurrentView", currentView)
            outState.putBoolean("restart", true)
            outState.putBoolean("wasHostStarted", mDoSkip)
            outState.putBoolean("mAllowAutoLoadHost", mAllowAutoLoadHost)
            outState.putBoolean("mAllowAutoLoadProcess", autoLoadProcess)
            outState.putBoolean("mAllowAutoLoadProfile", mAllowAutoLoadProfile)
            for (i in 0 until actionsToDo.size) {
                val pAction = actionsToDo[i]
                val action = pAction.action
                // Actions that carry a task, or data that is not an Int, are not saved and are
                // lost on restart.
                if (pAction.task == null) {
                    val data = pAction.data
                    if (data == null || data is Int) {
                        Logger2.info("SelectPPH", "pph: saving action: $action")
                        outState.putSerializable("action1_$i", action)
                        outState.putInt("action2_$i", pAction.delay)
                        outState.putBoolean("action3_$i", pAction.stopped)
                        val current = pAction.data
                        outState.putInt("action4_$i", if (current == null) -313 else current as Int)
                        continue
                    }
                }
                LoggerService.e("SelectPPH", "pph: ignoring action: $action")
            }
        } else {
            outState.putBoolean("restart", false)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onStop() {
        Logger2.debug("SelectPPH", "pph: onStop(): $status")
        // Skipped while the scanner library is configuring, which leaves the service bound.
        if (status == SelectPPHBase.ACTIVITY_STATUS.NONE) {
            mainHandler.removeCallbacks(failsafeRunnable)
            if (layoutState != null) {
                unbindService(connection)
                EventBus.getDefault().unregister(this)
            }
        }
        super.onStop()
    }

    fun allowUserClick(allow: Boolean) {
        allowUserClick("n/a", allow)
    }

    fun changeConfiguration() {
        Logger2.info("SelectPPH", "configs: changeConfiguration()")
        // The views are rebuilt for the new configuration. The service has no profile while
        // processConnection() runs and gets the active one back afterwards.
        hostAdapter = null
        processAdapter = null
        service.profile = null
        processConnection()
        service.profile = activeProfile
        val view = currentView
        // currentView is reset so that changeView() does not return early and lays out the
        // restored view.
        currentView = ACTIONS.SHOW_NONE
        changeView(view!!)
        allowUserClick("changeConfiguration()", false)
        // The new profile ListView has no adapter yet, so the profile list is built again.
        initAndPopulateProfilesListView(true)
        layoutState.setCurrentProfile(activeProfile)
    }

    /**
     * Has side effects: it may show the error dialog and advance the queue. A true result means an
     * error is being shown or retried.
     */
    fun hasPendingError(): Boolean {
        return eventErrorOccurred(UIEventErrorOccurred())
    }

    override fun onLegacyScannerNoDeviceSelected(className: String) {
        super.onLegacyScannerNoDeviceSelected(className)
        bluetoothClassNotFound(className)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun eventScannerConnected(connected: UIEventScannerConnected) {
        EventBus.getDefault().removeStickyEvent(connected)
    }

    override fun eventWifiSignalStrength(status: UIEventWifiStatus) {
        super.eventWifiSignalStrength(status)
    }

    override fun onLegacyScannerConnected(className: String, version: String, data: String) {
        super.onLegacyScannerConnected(className, version, data)
        mNewModeEnabled = false
        refreshScannerState()
        // Continues the profile steps that were waiting for this scanner, if any remain.
        if (!pendingSteps.isEmpty()) {
            beforeProfile()
        }
    }

    // SelectPPH never connects the EMDK: its KioskFunctions only locks and exits, so the setup
    // callbacks have nothing to do here.
    override fun onGenericSetup() {}

    override fun onHoneywellSetup() {}

    override fun onEmdkOpened() {}

    // An external shutdown on this screen exits as a user exit does, so the service stops too.
    override fun onShutdown() {
        exitZalbeVel()
    }

    /**
     * Unloads the processes and the profile, then exits.
     */
    fun onKioskExit() {
        unloadProcessTask = ProcessUnloadTask()
        unloadProcessTask!!.execute(true)
        exitZalbeVel()
    }

    /**
     * The timeout, pause and focus-loss callbacks all apply the same lock.
     */
    fun onKioskTimeout() {
        mKioskFunctions!!.applyLock(true, false)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        val previousOrientation = mLastConfiguration!!.orientation
        // An unchanged orientation only updates the stored configuration.
        if (previousOrientation == newConfig.orientation) {
            Logger2.debug("SelectPPH", "onConfigurationChanged(): orientation did not change")
            super.onConfigurationChanged(newConfig)
            mLastConfiguration = resources.configuration
            return
        }
        // Cleared by the orientation step in beforeProfile().
        mOrientationPending = true
        val alreadyFixed = settings.getBoolean("OrientationFixed", false)
        val showingDialog = errorDialog != null || licensingDialog != null
        val scannerLibrary = status == SelectPPHBase.ACTIVITY_STATUS.SCANNER_LIBRARY
        super.onConfigurationChanged(newConfig)
        mLastConfiguration = resources.configuration
        // The views are rebuilt only during the profile steps, and not while the app itself is
        // turning, the orientation is fixed, the scanner library is configuring or a dialog is
        // open. SelectPphActionTask(5) follows after 555 ms.
        if (!mOrientationChanging && !alreadyFixed && !scannerLibrary && !showingDialog) {
            Logger2.debug("SelectPPH", "configChange: mNewModeEnabled: $mNewModeEnabled")
            if (mNewModeEnabled) {
                changeConfiguration()
                mainHandler.postDelayed(SelectPphActionTask(this, 5), 555L)
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // For key code 4, a visible progress bar swallows the key, and otherwise handleAction()
        // gets the current view.
        if (keyCode == 4) {
            val progress = progressBar
            if (progress != null && progress.visibility == View.VISIBLE) {
                return true
            }
            if (handleAction(currentView)) {
                return true
            }
        }
        // Every other key, and a key code 4 that handleAction() did not use, advances the queue
        // once.
        executeNextAction(3)
        return super.onKeyDown(keyCode, event)
    }

    override fun onStart() {
        Logger2.debug("SelectPPH", "pph: onStart(): $status -> $isUserExit")
        super.onStart()
        // Not bound while the scanner library is configuring; onServiceConnected() continues the
        // start.
        if (status == SelectPPHBase.ACTIVITY_STATUS.NONE) {
            serviceIntent = Intent(this, ZalbeVelService::class.java)
            bindService(serviceIntent!!, connection, Context.BIND_IMPORTANT)
        }
    }

    fun onKioskPause() {
        mKioskFunctions!!.applyLock(true, false)
    }

    fun onKioskFocusLost() {
        mKioskFunctions!!.applyLock(true, false)
    }

    override fun onLegacyScannerDisconnected(className: String, msg: String) {
        super.onLegacyScannerDisconnected(className, msg)
        mNewModeEnabled = false
    }

    override fun onMenuItemLongClick(item: MenuItem) {
        super.onMenuItemLongClick(item)
        // A long click on a menu item does what the back key does for the current view.
        handleAction(currentView)
    }

    override fun onLegacyScannerTimeout(className: String) {
        super.onLegacyScannerTimeout(className)
        mNewModeEnabled = false
        // A scanner timeout shows an error and re-enables clicks; the profile steps stop.
        service.showErrorResource(127, 0)
        allowUserClick("onLegacyScannerTimeout()", true)
    }

    /**
     * Holds the device connection flow for one loaded profile: SPP scanner first, then printer,
     * then the stored nextAction. allDone marks the flow as finished.
     */
    inner class UIActionState {
        var sppPackage: String? = null
        /**
         * Returned once by getNextAction() after the devices; it is then set to null.
         */
        @JvmField
        var nextAction: ACTIONS? = null
        var allDone = false
        var currentAction: ACTIONS? = ACTIONS.DO_NOTHING
        var usesPrinter = false
        var printerDone = false
        /**
         * True once a printer connection has started, so whatToDoNow() arms the printer fail-safe.
         */
        var printerConnecting = false
        var usesSpp = false
        var scannerDone = false
        /**
         * Set when the pairing command was sent; TimeoutThread then marks the scanner done on
         * timeout.
         */
        var sppRequested = false

        /**
         * Example: usesSpp true and scannerDone false gives CONNECT_SCANNER_SPP. Once both devices
         * are done, it gives nextAction, then null on a later call.
         */
        @Synchronized
        fun getNextAction(): ACTIONS? {
            LoggerService.d("SelectPPH", "pph: getNextAction()")
            val next: ACTIONS?
            if (usesSpp && !scannerDone) {
                next = ACTIONS.CONNECT_SCANNER_SPP
            } else if (usesPrinter && !printerDone) {
                next = ACTIONS.CONNECT_PRINTER
            } else {
                next = nextAction
                if (next == null) {
                    return null
                }
                nextAction = null
            }
            LoggerService.d("SelectPPH", "pph: getNextAction(): $next")
            currentAction = next
            return next
        }

        fun whatToDoNow() {
            // Nothing to do once the flow is finished.
            if (allDone) {
                LoggerService.d("SelectPPH", "pph: whatToDoNow()......#1")
                return
            }
            val current = currentAction
            val waitForScanner = ACTIONS.WAIT_FOR_SCANNER
            // Default wait in milliseconds, used when the printer has no timeout of its own.
            var msWait = 3100
            val pph = this@SelectPPH
            // Still waiting for the scanner: WAIT_FOR_SCANNER is queued again and a 3100 ms
            // timeout starts if none is running.
            if (current == waitForScanner && !scannerDone) {
                LoggerService.d("SelectPPH", "pph: whatToDoNow()......#3")
                pph.actionsToDo.add(PendingAction(waitForScanner))
                if (pph.connectDevicesTask == null) {
                    pph.connectDevicesTask = pph.TimeoutThread(3100)
                    pph.connectDevicesTask!!.start()
                }
            } else if (printerConnecting && !printerDone) {
                val timeout = pph.printerManager!!.timeoutMs
                if (timeout > 0) {
                    msWait = timeout
                }
                LoggerService.d("SelectPPH", "printers: whatToDoNow()......#4: $msWait")
                pph.mainHandler.postDelayed(pph.failsafeRunnable, msWait.toLong())
            } else if (usesSpp && scannerDone) {
                LoggerService.d("SelectPPH", "printers: whatToDoNow()......#5")
                usesSpp = false
                pph.actionsToDo.clear()
                if (usesPrinter) {
                    pph.actionsToDo.add(PendingAction(ACTIONS.CONNECT_PRINTER))
                    pph.executeNextAction(17)
                } else {
                    whatToDoNow()
                }
            } else if (usesPrinter && printerDone) {
                LoggerService.d("SelectPPH", "printers: whatToDoNow()......#6")
                usesPrinter = false
                pph.actionsToDo.clear()
                pph.actionsToDo.add(PendingAction(nextAction))
                pph.executeNextAction(16)
                allDone = true
                LoggerService.d("SelectPPH", "pph: allDone == true: #1")
            } else {
                LoggerService.d("SelectPPH", "pph: whatToDoNow()......#8")
                LoggerService.d("SelectPPH", "pph: getNextAction #2")
                LoggerService.d("SelectPPH", "pph: allDone == true: #2")
                allDone = true
                pph.actionsToDo.add(PendingAction(getNextAction()))
            }
        }
    }

    /**
     * The steps the queue can hold. SHOW_* values are also the views recorded in currentView.
     */
    enum class ACTIONS {
        SHOW_PROFILES,
        SHOW_PROCESSES,
        SHOW_HOSTS,
        SHOW_HOSTS_NOT_RUN,
        SHOW_NONE,
        LOAD_PROFILE,
        LOAD_PROCESS,
        LOAD_HOST,
        CONNECT_PRINTER,
        CONNECT_SCANNER_SPP,
        WAIT_FOR_SCANNER,
        DO_NOTHING,
        ALLOW_USER_CLICK
    }

    /**
     * Frees processes from the service's profile. With true it also unloads the profile and queues
     * the profile list.
     */
    @SuppressLint("StaticFieldLeak")
    inner class ProcessUnloadTask : AsyncTask<Boolean, Void, Int>() {
        override fun doInBackground(vararg params: Boolean?): Int {
            val pph = this@SelectPPH
            val selected = pph.service.profile
            if (selected != null) {
                val processes = selected.pages
                if (processes != null) {
                    try {
                        for (proc in processes) {
                            val ppid = proc.sessionId
                            // A state of -1 stops the loop and returns that session id, which
                            // onPostExecute() treats as an error. A state of 0 needs no unload.
                            val state = pph.zalbeVelApi.getProcessAvailableState(ppid)
                            if (state == -1) {
                                return proc.sessionId
                            }
                            if (state != 0) {
                                Logger2.info("SelectPPH", "pph: processes: unloading process - start: $ppid")
                                pph.zalbeVelApi.unloadProcess(ppid)
                                Logger2.info("SelectPPH", "pph: processes: unloading process - fin: $ppid")
                            }
                        }
                    } catch (ignored: NullPointerException) {
                    }
                    // true also stops beacons, unloads the profile in the API and queues
                    // SHOW_PROFILES. This runs even after the loop above was ended by a
                    // NullPointerException.
                    if (params[0]!!) {
                        val svc = pph.service
                        if (svc != null) {
                            val current = svc.profile
                            if (current != null && current.usesBeacons()) {
                                LoadProfileOptionsBeacon.stopBeaconService(pph.service)
                            }
                        }
                        LoggerService.d("SelectPPH", "pph: processes: UnloadingProfile - start...")
                        pph.zalbeVelApi.unloadProfile()
                        LoggerService.d("SelectPPH", "pph: processes: UnloadingProfile - fin...")
                        pph.actionsToDo.add(PendingAction(ACTIONS.SHOW_PROFILES))
                    }
                }
            }
            // -1 means no error; session ids are 0 or more.
            return -1
        }

        override fun onPostExecute(result: Int) {
            val pph = this@SelectPPH
            pph.unloadProcessTask = null
            if (!pph.isFinishing && !pph.isUserExit) {
                // The "eml" tag set by ProcessLoadTask keeps the progress bar visible.
                if (pph.progressBar?.tag != null) {
                    pph.progressBar?.visibility = View.VISIBLE
                    LoggerService.d("SelectPPH", "pph: processes: visible 33")
                }
                // An unloadable process sends the screen back to the profile list and posts error
                // 137.
                if (result >= 0) {
                    val message = String.format(Locale.getDefault(), "pph: processes: getProcessAvailableState() EXCEPTION")
                    ZalbeVelApi.logError("SelectPPH", message)
                    pph.handleAction(ACTIONS.SHOW_PROCESSES)
                    val error = APIErrorMessage(-1, 2, 2, 0, "", 0)
                    error.setMessage(pph.layoutState.getString(137))
                    EventBus.getDefault().post(UIEventCreateErrorMessage(error))
                } else {
                    pph.executeNextAction(13)
                }
            }
        }

        override fun onPreExecute() {
            val pph = this@SelectPPH
            pph.allowUserClick("pph: processes: ProcessUnload::onPreExecute", false)
            // Clearing the host adapter makes initializeHosts() rebuild the list for the next
            // process.
            pph.hostsList.adapter = null
        }
    }

    /**
     * Sleeps ms milliseconds; an interrupt ends it quietly, which is how a device event or
     * onPause() cancels it.
     */
    inner class TimeoutThread(val ms: Int) : Thread(), Runnable {
        /**
         * Both flags are fixed, so a timeout always posts message 127.
         */
        val bluetoothError: Boolean = false
        val errorTimeout: Boolean = true

        override fun run() {
            val pph = this@SelectPPH
            // A wait time of 31000 is put back to 15000 before sleeping; it does not change this
            // thread's ms.
            if (pph.timeToWaitForDevicesConnection == 31000) {
                pph.timeToWaitForDevicesConnection = 15000
            }
            try {
                sleep(ms.toLong())
            } catch (e: InterruptedException) {
                return
            }
            // A scanner still missing after the wait gets an error. It counts as done only when
            // the pairing command was sent.
            if (errorTimeout) {
                val state = pph.uiActionState
                if (!state.scannerDone) {
                    if (state.sppRequested) {
                        state.scannerDone = true
                    }
                    val messageId = if (bluetoothError) 255 else 127
                    pph.service.postError(2, 0, pph.layoutState.getString(messageId), null)
                }
            }
        }
    }

    /**
     * One queued step: an action, its data, an optional task, a delay in ms and a stopped flag. A
     * Boolean second argument picks the stopped constructor, so PendingAction(WAIT_FOR_SCANNER,
     * true) is stopped and carries no data.
     */
    class PendingAction {
        val action: ACTIONS?
        var data: Any?
        val task: Runnable?
        var delay = 0
        var stopped: Boolean

        constructor(action: ACTIONS?) {
            this.action = action
            data = null
            task = null
            delay = 0
            stopped = false
        }

        constructor(action: ACTIONS?, data: Any?) {
            this.action = action
            this.data = data
            task = null
            stopped = false
        }

        constructor(action: ACTIONS?, stopped: Boolean) {
            this.action = action
            data = null
            task = null
            delay = 0
            this.stopped = stopped
        }
    }

    /**
     * Queues SHOW_HOSTS with the given delay and advances the queue, after logging usage event 76
     * when asked.
     */
    inner class HostLoadRunnable(private val logsEvent: Boolean, private val ms: Int) : Runnable {
        override fun run() {
            if (logsEvent) {
                ZalbeVelApi.instance.collectUsageData(76)
            }
            val pph = this@SelectPPH
            val action = PendingAction(ACTIONS.SHOW_HOSTS)
            action.delay = ms
            pph.actionsToDo.add(action)
            pph.executeNextAction(14)
        }
    }

    inner class ProcessLoadTask : AsyncTask<ProcessSession, Void, Boolean>() {
        @JvmField
        val pph = this@SelectPPH

        /**
         * An already loaded process (state 1) returns true without queuing the host list.
         */
        override fun doInBackground(vararg processes: ProcessSession?): Boolean {
            val process = processes[0]!!
            val pph = this@SelectPPH
            val id = process.sessionId
            if (pph.zalbeVelApi.getProcessAvailableState(id) == 1) {
                return true
            }
            Logger2.debug("SelectPPH", "pph: loadProcess: $process")
            val usesVoice = process.usesVoice
            // A voice process uses qListener as the service calibrator, and a failed load clears
            // it.
            if (usesVoice) {
                pph.service.calibrator = pph.qListener
            }
            val startTime = System.currentTimeMillis()
            val loaded: Boolean
            try {
                if (pph.zalbeVelApi.loadProcess(id)) {
                    Logger2.debug("SelectPPH", "pph: voices: Process loaded: $process   / Using Vocal? $usesVoice")
                    Logger2.debug(
                        "SelectPPH",
                        "pph: time to load process: " + (System.currentTimeMillis() - startTime)
                    )
                    EmulatorService.beepPlayer!!.setHeadsetMode(usesVoice)
                    // A process volume of 0 or less uses the application volume.
                    val beepVolume = process.process.emulation.common.beepVolume
                    if (beepVolume <= 0) {
                        EmulatorService.beepPlayer!!.setVolume(pph.layoutState.applicationMain.applicationGeneral.beepVolume)
                    } else {
                        EmulatorService.beepPlayer!!.setVolume(beepVolume)
                    }
                    pph.activeProfile!!.setShowIconVocalEngine(usesVoice)
                    // Only a process without voice queues the host list here, and
                    // HeadsetCommandTask follows 999 ms later.
                    if (!usesVoice) {
                        pph.actionsToDo.add(PendingAction(ACTIONS.SHOW_HOSTS))
                        pph.notifyProcessLoadStep()
                        Handler(Looper.getMainLooper()).postDelayed(HeadsetCommandTask(this), 999L)
                    }
                    loaded = true
                } else {
                    pph.service.calibrator = null
                    pph.zalbeVelApi.logError("SelectPPH", "Error loading process: " + pph.selectedProcess)
                    loaded = false
                }
            } finally {
                Logger2.debug("SelectPPH", "pph: loadProcess: $id  DONE")
            }
            return loaded
        }

        override fun onPostExecute(loaded: Boolean?) {
            LoggerService.d("SelectPPH", "pph: gone 2: $loaded")
            val pph = this@SelectPPH
            pph.progressBar?.visibility = View.GONE
            // The "eml" tag is cleared, so ProcessUnloadTask no longer keeps the progress bar
            // visible.
            pph.progressBar?.tag = null
            pph.executeNextAction(9)
        }

        override fun onPreExecute() {
            val pph = this@SelectPPH
            pph.allowUserClick("ProcessLoad::OnPreExecute()", false)
            // Marks a process load in progress for ProcessUnloadTask.onPostExecute().
            pph.progressBar?.tag = "eml"
            LoggerService.d("SelectPPH", "pph: visible 1")
        }
    }

    companion object {
        @JvmField
        val pendingSteps = LinkedList<String>()

        /**
         * Shared by all instances. It is true after a successful profile load, and SHOW_PROFILES
         * is ignored while it is set; the process view and onActivityResult() clear it.
         */
        @JvmField
        var profileReady = false

        /**
         * Clears rightNowAction, since the posted action is now running, then runs the action
         * through executeAction().
         */
        @JvmStatic
        fun runAction(pph: SelectPPH, step: Int, action: PendingAction) {
            pph.rightNowAction = null
            Logger2.info("SelectPPH", "pph: executeNextAction(): executing: $step --> " + action.action)
            pph.executeAction(action.data, action.action)
        }

        @JvmStatic
        fun isNetworkAvailable(pph: SelectPPH): Boolean {
            // When the skip flag is not set and there is no connected network, a message dialog
            // with a 30 s timeout is shown and false is returned. The flag is cleared otherwise.
            if (!pph.mSkipNetworkCheck) {
                val networkInfo = (pph.getSystemService("connectivity") as ConnectivityManager).activeNetworkInfo
                if (!(networkInfo != null && networkInfo.isConnected)) {
                    val dialog = MessageDialog(pph, 1)
                    dialog.timeoutSeconds = Math.max(30, 0)
                    dialog.showMessage(pph.layoutState.getString(183))
                    return false
                }
            }
            pph.mSkipNetworkCheck = false
            return true
        }

        /**
         * True when an SDK reader is on and no DataWedge profile is set.
         */
        @JvmStatic
        fun rfidReaderContainsMemoryStick(main: ProfileMain): Boolean {
            val scanner = main.scanner
            if (scanner != null) {
                val sdk = scanner.sdk
                if (sdk != null) {
                    val readers = sdk.readers
                    // SDK readers count only when the SDK is on and its reader list is present.
                    if (readers != null && sdk.on) {
                        for (reader in readers) {
                            if (reader.on) {
                                val dataWedgeProfile = main.scanner.dataWedgeProfile
                                // The first reader that is on decides: a null or blank DataWedge
                                // profile gives true.
                                return dataWedgeProfile == null || dataWedgeProfile.isBlank()
                            }
                        }
                    }
                }
            }
            return false
        }
    }
}
