/*
 * Runs a calibration handshake with an external voice-engine app and reports the outcome to the
 * caller as an activity result. onCreate reads the stored calibration flags and the target
 * package, and registers a receiver for the engine's response broadcast. The first onStart then
 * either launches the engine's own calibration screen or just pings the engine to confirm it is
 * alive. Engine replies come back through the overridden callback methods, and
 * controlCheckRunnable acts as a timeout that either relaunches calibration or gives up.
 * finishWithResult writes the isCalibrated and forceCalibrate preferences that the next start
 * reads.
 */
package com.zalbevel.emulator.helpers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import app.connection.TaskRunner
import app.dialogs.PreferencesStore
import app.dialogs.TerminalActivity
import app.speech.receiver.VocalEngineReceiver
import app.speech.receiver.VocalEngineReceiver.CalibrationView
import callbacks.CalibrateCallback
import logging.Logger2
import com.obvitro.common.LoggerService
import com.zalbevel.coreapi.ZalbeVelApi
import com.zalbevel.emulator.R
import com.zalbevel.emulator.configuration.Profile
import com.zalbevel.emulator.service.EmulatorService
import config.ConfigurationManager
import java.util.Locale

class CalibrateVoiXtremeActivity : TerminalActivity(), CalibrationView, CalibrateCallback {

    lateinit var api: ZalbeVelApi

    lateinit var settings2: PreferencesStore

    /**
     * Created and registered in init and unregistered in onDestroy. Its calibrationView points at
     * this activity only while a check is in flight, and is cleared on the success paths.
     */
    var vocalEngineReceiver: VocalEngineReceiver? = null

    /**
     * Comes from the "packageName" extra and can be replaced by onCalibrateRequested. It must be
     * non-null by the time calibrateNotConfigured runs, because that method dereferences it with
     * !!.
     */
    var enginePackage: String? = null

    /**
     * Set once the engine's launch intent has been started, so that onStart can tell the user has
     * come back from the engine screen.
     */
    var calibrationStarted = false

    var isCalibrated = false

    lateinit var handler: Handler

    //  after restart of VXT Engine final check of Control-Broadcast:
    var controlCheckPending = false

    //  runs the engine check on the first onStart():
    var pendingEngineCheck = false

    /**
     * Switches the target engine to the requested package and re-runs the whole state check
     * against it.
     */
    override fun onCalibrateRequested(name: String?) {
        api.logToFile(TAG, "voices: onCalibrateRequested(): $name")
        enginePackage = name
        checkEngineState()
    }

    /**
     * Stores "profileName: processId" under "lastProcess". If a stored value differs from the
     * current one, calibration is forced. For example, a stored "Default: 4" against a current
     * "Default: 7" sets forceCalibrate. An empty stored value is only recorded and forces nothing.
     */
    fun checkEngineState() {
        Logger2.log(TAG,"voices: checkVxtEngineState()")
        val s = "${profile.name}: $processId"
        val lastProcess = settings2.readString("lastProcess")
        if (TextUtils.isEmpty(lastProcess)) {
            settings2.writeString("lastProcess", s)
        } else if (lastProcess != s) {
            settings2.writeString("lastProcess", s)
            forceCalibrate = true
        }

        vocalEngineReceiver?.calibrationView = this
        // Calibration runs when it is forced or was never recorded as done. Otherwise the engine
        // is pinged, and controlCheckRunnable fires after 999 ms unless a reply cancels it first.
        if (forceCalibrate || !isCalibrated) {
            api.logToFile(
                TAG,
                "voices: checkVxtEngineState(): prc: $s -> NOT configured: $forceCalibrate"
            )
            calibrateNotConfigured()
        } else {
            api.logToFile(TAG, "voices: checkVxtEngineState(): prc: $s -> check Vxt Engine")
            handler.postDelayed(controlCheckRunnable, 999)
            vocalEngineReceiver?.sendServiceAlive()
        }
    }

    /**
     * Handles the case where the engine reports it is already calibrated. It cancels the pending
     * timeout, detaches from the receiver and notifies the api; finishWithResult then records the
     * calibrated state.
     */
    fun calibrateConfigured() {
        Logger2.log(TAG,"voices: calibrateConfigured()")
        handler.removeCallbacks(controlCheckRunnable)
        vocalEngineReceiver?.calibrationView = null

        api.sendCalibrateDone()
        calibrationStarted = false
        finishWithResult(RESULT_ALREADY_CALIBRATED, false)
    }

    /**
     * Ends with RESULT_CALIBRATION_NOT_AVAILABLE, which makes finishWithResult set forceCalibrate
     * for the next launch.
     */
    fun onControlCheckFailure() {
        LoggerService.logError(TAG,"voices: controlCheckFailure()")
        handler.removeCallbacks(controlCheckRunnable)
        finishWithResult(RESULT_CALIBRATION_NOT_AVAILABLE, false)
    }

    /**
     * Remembers the engine package under "HeadsetPkg" and opens the engine's launcher activity.
     * getLaunchIntentForPackage yields null when the package is not installed or has no launcher
     * entry, and that ends the activity with RESULT_ENGINE_INTENT_NULL.
     */
    fun calibrateNotConfigured() {
        LoggerService.logWarning(TAG,"voices: calibrateNotConfigured()")
        handler.removeCallbacks(controlCheckRunnable)

        settings2.writeString("HeadsetPkg", enginePackage)
        val intent = packageManager.getLaunchIntentForPackage(enginePackage!!)
        if (intent == null) {
            finishWithResult(RESULT_ENGINE_INTENT_NULL, false)
        } else {
            calibrationStarted = true
            // The response action lets the engine broadcast its answer to the receiver registered
            // in init. The profile's scanner settings and the current orientation travel along as
            // extras.
            intent.putExtra("responseAction", BROADCAST_ENGINE_RESPONSE_ACTION)
            intent.putExtra("package", profile.scannerIntentAction)
            intent.putExtra("data", profile.scannerIntentExtra)
            intent.putExtra("data2", profile.scannerIntentCodeType)
            intent.putExtra("data3", profile.scannerIntentCategory)
            intent.putExtra("orientation", requestedOrientation)
            startActivity(intent)
        }
    }

    /**
     * Timeout for engine replies. Before a control check has been requested, silence means "not
     * configured", so calibration is relaunched. After calibrateDone has asked for a control
     * check, silence ends the activity with a failure.
     */
    val controlCheckRunnable: Runnable = Runnable {
        api.logError(
            TAG, "voices: CalibrateControlRunnable: prc: N/A  (fail safe)" +
                    " check Vxt Engine: $controlCheckPending"
        )
        if (controlCheckPending) {
            onControlCheckFailure()
        } else {
            calibrateNotConfigured()
        }
    }

    lateinit var profile: Profile

    /**
     * The profile and screen configuration are applied before super.onCreate, and init then
     * depends on that profile.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        profile = ConfigurationManager.getInstance().currentProfile
        ConfigurationManager.getInstance().configureScreen(this)
        super.onCreate(savedInstanceState)
        init()
    }

    var forceCalibrate = false

    /**
     * Resets the per-launch state. pendingEngineCheck makes the first onStart run checkEngineState
     * once the layout is up. The !! on extras throws if the activity is started without any
     * extras; processId falls back to 0.
     */
    fun init() {
        setContentView(R.layout.activity_calibrate)

        api = ZalbeVelApi.getInstance()
        calibrationStarted = false
        settings2 = PreferencesStore.INSTANCE
        controlCheckPending = false
        pendingEngineCheck = true

        isCalibrated = settings2.readBoolean("isCalibrated", false)
        forceCalibrate = settings2.readBoolean("forceCalibrate", false)
        Logger2.log(TAG, "voices: force Calibrate: $forceCalibrate")

        handler = Handler(Looper.getMainLooper())
        processId = intent.getIntExtra("processId", 0)
        enginePackage = intent.extras!!.getString("packageName")

        vocalEngineReceiver = VocalEngineReceiver(null, this)
        val filter = IntentFilter(BROADCAST_ENGINE_RESPONSE_ACTION)
        registerReceiver(vocalEngineReceiver, filter)
    }

    /**
     * If the receiver reports an active calibration, this is the success path. It launches the
     * settings query and finishes with RESULT_SUCCESS. The flag given to calibrationDone arrives
     * here as isLater and ends up in the "asrstate" extra.
     */
    fun calibrateDone(isLater: Boolean) {
        handler.removeCallbacks(controlCheckRunnable)
        if (vocalEngineReceiver!!.calibrationActive) {
            Logger2.log(TAG,"voices: calibrateDone(): ALL OK")
            vocalEngineReceiver!!.calibrationView = null
            api.sendCalibrateDone()

            val thread: Thread = SettingsQueryThread(service!!)
            thread.start()

            calibrationStarted = false
            finishWithResult(RESULT_SUCCESS, isLater)
        } else {
            // Otherwise a control check is requested with controlCheckPending set. If no reply
            // arrives within 999 ms, controlCheckRunnable fails instead of relaunching
            // calibration.
            Logger2.log(TAG,"voices: calibrateDone(): Make control check")
            handler.postDelayed(controlCheckRunnable, 999)
            controlCheckPending = true
            vocalEngineReceiver!!.doControlCheck()
        }
    }

    /**
     * Results 0 and 1 mark the engine as calibrated and clear forceCalibrate. Any other result (2
     * or 3) sets forceCalibrate, so the next launch recalibrates no matter what lastProcess holds.
     * The real outcome travels in the "result" extra, while the result code is always -3339.
     */
    fun finishWithResult(result: Int, isLater: Boolean) {
        val intent = Intent()
        intent.putExtra("result", result)
        intent.putExtra("asrstate", isLater)
        if (result == RESULT_SUCCESS || result == RESULT_ALREADY_CALIBRATED) {
            settings2.writeBoolean("forceCalibrate", false)
            settings2.writeBoolean("isCalibrated", true)
        } else {
            settings2.writeBoolean("forceCalibrate", true)
            settings2.writeBoolean("isCalibrated", false)
        }
        Logger2.log(TAG,"voices: finishWithResult(): $result")
        // An embedded activity hands its result to the parent activity instead of setting its own.
        if (parent == null) {
            setResult(RESULT_INTENT_REQUEST, intent)
        } else {
            parent.setResult(RESULT_INTENT_REQUEST, intent)
        }
        finish()
    }

    /**
     * Both runnables are removed so that neither fires against a destroyed activity or an
     * unregistered receiver.
     */
    override fun onDestroy() {
        Logger2.debug(TAG,"voices: onDestroy()")
        if (vocalEngineReceiver != null) unregisterReceiver(vocalEngineReceiver)
        vocalEngineReceiver = null
        handler.removeCallbacks(startedCheckRunnable)
        handler.removeCallbacks(controlCheckRunnable)
        super.onDestroy()
    }

    /**
     * On return from the engine screen, startedCheckRunnable is posted after 1111 ms.
     * pendingEngineCheck is cleared after the check so that later onStart calls do not repeat it.
     */
    override fun onStart() {
        super.onStart()
        if (calibrationStarted) {
            Logger2.log(TAG,"voices: onStart() mCalibrateStarted = true")
            handler.postDelayed(startedCheckRunnable, 1111)
        }
        if (pendingEngineCheck) {
            checkEngineState()
            pendingEngineCheck = false
        }
    }

    override fun onStop() {
        Logger2.debug(TAG,"voices: onStop()")
        super.onStop()
    }

    /**
     * Posted from onStart after calibration has started and removed in onDestroy.
     */
    val startedCheckRunnable: Runnable = TaskRunner(this, 3)

    var processId = 0

    /**
     * Back is consumed, so the user cannot back out of the activity without a result being
     * produced.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) return true
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Runs after a successful calibration. It sends an ordered broadcast asking the engine for its
     * current settings. The reply receiver is registered on its own HandlerThread so that
     * onReceive runs off the main thread. After 199 ms the thread quits and the receiver is
     * unregistered, so any later reply is not seen.
     */
    class SettingsQueryThread(val context: Context) : Thread() {
        override fun run() {
            val queryThread = HandlerThread("inputTypeCheck")
            queryThread.start()

            val queryResponseReceiver = CurrentSettingsReceiver()
            val intentFilter = IntentFilter("com.voixtreme.engine.query.response.CURRENT_SETTINGS")
            intentFilter.addAction("com.zalbevel.vxt.current.settings.CONTROLLER")

            context.registerReceiver(
                queryResponseReceiver,
                intentFilter,
                null,
                Handler(queryThread.looper)
            )

            val intent = Intent("com.voixtreme.engine.query.CURRENT_SETTINGS")
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.sendOrderedBroadcast(intent, null)

            try {
                Thread.sleep(199)
            } catch (e: InterruptedException) {
                //do nothing
            }
            queryThread.quit()
            context.unregisterReceiver(queryResponseReceiver)
        }

        /**
         * Turns headset mode on when the engine's input type is BLUETOOTH or NFC, compared
         * case-insensitively. For example, "bluetooth" is upper-cased to "BLUETOOTH" and gives
         * true, while a missing input type gives false. The CONTROLLER action is registered too,
         * but this method ignores it.
         */
        class CurrentSettingsReceiver : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if ((intent.getAction() != null) && (intent.action == "com.voixtreme.engine.query.response.CURRENT_SETTINGS")
                ) {
                    val INPUT_TYPE_KEY = "com.voixtreme.engine.extra.INPUT_TYPE"
                    val inputType = intent.getStringExtra(INPUT_TYPE_KEY)
                    val voice = intent.getStringExtra("com.voixtreme.engine.extra.CURRENT_VOICE")
                    val language =
                        intent.getStringExtra("com.voixtreme.engine.extra.CURRENT_LANGUAGE")
                    Logger2.log(TAG,"voices: found voice data: $language: $voice -> $inputType")
                    EmulatorService.beepPlayer?.setHeadsetMode(
                        inputType != null &&
                                (inputType.uppercase(Locale.getDefault()) == "BLUETOOTH"
                                        || inputType.uppercase(Locale.getDefault()) == "NFC")
                    )
                }
            }
        }
    }

    companion object {
        private const val TAG: String = "CalibrateVoiXtreme"

        private const val BROADCAST_ENGINE_RESPONSE_ACTION =
            "com.zalbevel.emulator.service.vocal.engine.RESPONSE"

        /**
         * Only RESULT_SUCCESS is public; the other outcome codes are private to this class.
         */
        const val RESULT_SUCCESS = 0

        private const val RESULT_ALREADY_CALIBRATED = 1

        private const val RESULT_ENGINE_INTENT_NULL = 2

        private const val RESULT_CALIBRATION_NOT_AVAILABLE = 3

        private const val RESULT_INTENT_REQUEST = -3339

    }

    /**
     * The engine's success flag is passed on as calibrateDone's isLater argument.
     */
    override fun calibrationDone(success: Boolean) {
        calibrateDone(success)
    }

    override fun calibrationNotConfigured() {
        calibrateNotConfigured()
    }

}
