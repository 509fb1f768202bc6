/*
 * Links this app with an external vocal engine through broadcast intents. Outgoing commands
 * register for ASR state changes or ask whether the engine is alive, and onReceive routes the
 * engine's replies by status and action code. Replies go to the calibration screen, to the
 * terminal's ASR sender or to the action bar's microphone state. Flags carry state between
 * broadcasts: calibrationOk keeps the last calibration result, and pendingCalibration marks that
 * doControlCheck awaits an action-8 reply. calibrationActive reflects the last action-8 reply.
 * Views are attached through the public fields; while they are null, their messages are dropped.
 */
package app.speech.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.text.TextUtils;

import com.zalbevel.coreapi.ZalbeVelApi;
import com.zalbevel.emulator.helpers.CalibrateVoiXtremeActivity;

import app.terminal.TerminalActivityCallbacks;
import app.terminal.TerminalWindow2;
import app.dialogs.ZalbeVelUtil;
import actionbar.ActionBarController;
import logging.Logger2;
import voice.VoiceSession;

public final class VocalEngineReceiver extends BroadcastReceiver {
    public final Context context;
    public final ActionBarController engine;
    /**
     * Every use casts a non-null value to the calibration activity, so only that activity may be
     * stored here.
     */
    public CalibrationView calibrationView;
    /**
     * Its terminal field supplies the connection and API used to forward recognized speech.
     */
    public TerminalActivityCallbacks terminalView;
    public boolean calibrationActive;
    /**
     * Set by each status 0 or 101 broadcast and reported again when a control check later
     * succeeds.
     */
    public boolean calibrationOk;
    /**
     * Set by doControlCheck and cleared only by an action-8 reply whose data is true, so a failed
     * check leaves it set.
     */
    public boolean pendingCalibration;

    public interface TerminalView2 {
    }

    public interface CalibrationView {
    }

    /**
     * Action 4 asks the engine to start or stop reporting ASR state; action-4 broadcasts are
     * handled in onReceive, which drives the microphone state.
     */
    public final void registerForAsrState(boolean register) {
        ZalbeVelUtil.logVerbose("BroadcastReceiverVocalEngine", "voices: registerForASRState(): " + register);

        Intent intent = new Intent("com.voixtreme.vocalengine.COMMAND");
        intent.setFlags(268435456);
        intent.putExtra("action", 4);
        // register is sent as the int 1 or 0, not as a boolean extra.
        intent.putExtra("register", register ? 1 : 0);
        intent.putExtra("responseAction", "com.zalbevel.emulator.service.vocal.engine.RESPONSE");
        context.sendBroadcast(intent);
    }

    /**
     * Action 8 asks the engine for its alive/configured state; the action-8 reply is handled in
     * onReceive, where pendingCalibration decides how it is read.
     */
    public final void sendServiceAlive() {
        Logger2.debug("BroadcastReceiverVocalEngine", "voices: sendServiceAliveMsg()");

        Intent intent = new Intent("com.voixtreme.vocalengine.COMMAND");
        intent.setFlags(268435456);
        intent.putExtra("action", 8);
        intent.putExtra("responseAction", "com.zalbevel.emulator.service.vocal.engine.RESPONSE");
        context.sendBroadcast(intent);
    }

    /**
     * After a calibration the engine is asked once more whether it is alive; its answer settles
     * the pending calibration.
     */
    public final void doControlCheck() {
        // With this flag set, the next action-8 reply settles the calibration instead of taking
        // the configured/not-configured path.
        pendingCalibration = true;
        sendServiceAlive();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        BaseBundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        int action = bundle.getInt("action", -1);
        String title = bundle.getString("text", "");
        // Extras are used only when stored as Integer; a missing or differently typed value
        // becomes -1, which skips the status block and matches no microphone state.
        int status = bundle.get("status") instanceof Integer ? bundle.getInt("status", -1) : -1;
        int asrState = bundle.get("asrstate") instanceof Integer ? (Integer) bundle.get("asrstate") : -1;

        // Status -1 skips this block and 100 only logs. 0 and 101 record and report the
        // calibration result. Any other status, e.g. 5, reports a control-check failure and
        // returns, so its action is never handled.
        statusCheck: {
            if (status != -1) {
                if (status != 0) {
                    if (status == 100) {
                        Logger2.debug("BroadcastReceiverVocalEngine", "voices: CALIBRATE_STATUS_STARTED");
                        break statusCheck;
                    }

                    if (status != 101) {
                        if (calibrationView != null) {
                            ((CalibrateVoiXtremeActivity) calibrationView).onControlCheckFailure();
                        }

                        return;
                    }
                }

                // Here asrstate is read as a Boolean; a missing or non-Boolean value counts as a
                // failed calibration.
                Object obj = bundle.get("asrstate");
                boolean ok = obj instanceof Boolean ? ((Boolean) obj).booleanValue() : false;

                calibrationOk = ok;
                Logger2.debug("BroadcastReceiverVocalEngine", "voices: CALIBRATE_STATUS_OK/TERMINATED");
                if (calibrationView != null) {
                    ((CalibrateVoiXtremeActivity) calibrationView).calibrateDone(calibrationOk);
                }
            }
        }

        // Action 3 carries recognized text plus an optional keyword. They are forwarded only if
        // either is non-empty, a terminal view is attached and its connection has a voice session.
        // This action never reaches the switch below.
        if (action == 3) {
            String keyword = bundle.getString("keyword", "");

            if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(keyword)) {
                if (terminalView != null) {
                    if (keyword == null) {
                        keyword = "";
                    }

                    String reg = keyword;
                    TerminalActivityCallbacks termView = terminalView;
                    TerminalWindow2 terminal = ((TerminalActivityCallbacks) termView).terminal;
                    Logger2.debug("TerminalWindow", "voices: ZalbeVelApi.sendAsr(): VXT_SPEECH: " + title + " (" + reg + ")");
                    VoiceSession session = terminal.connection.voiceSession;
                    if (session != null) {
                        // The session's pending request is cleared before the new ASR text is
                        // sent.
                        session.client.request.pending = null;
                        terminal.api.sendAsr(title, reg);
                    }
                }
            }

            return;
        }

        switch (action) {
            // Only states 0 to 3, 97 and 99 reach the action bar; any other value, including -1
            // for a missing extra, is ignored, as is everything when engine is null.
            case 4:
                if (engine != null) {
                    switch (asrState) {
                        case 0:
                            engine.setMicrophoneState(0);
                            break;
                        case 1:
                            engine.setMicrophoneState(1);
                            break;
                        case 2:
                            engine.setMicrophoneState(2);
                            break;
                        case 3:
                            engine.setMicrophoneState(3);
                            break;
                        case 97:
                            engine.setMicrophoneState(97);
                            break;
                        case 99:
                            engine.setMicrophoneState(99);
                            break;
                    }
                }
                break;
            // Every action-8 reply first clears calibrationActive; without a calibration view or a
            // data extra nothing more happens.
            case 8:
                Logger2.debug("BroadcastReceiverVocalEngine", "voices: COMMAND_SERVICE_CONFIGURED");
                calibrationActive = false;

                if (calibrationView != null && intent.hasExtra("data")) {
                    boolean data = intent.getBooleanExtra("data", false);
                    boolean statusExtra = intent.getBooleanExtra("status", false);

                    // During a control check, data true completes calibration with the stored
                    // calibrationOk and clears the flag; data false reports failure and keeps it
                    // pending.
                    if (pendingCalibration) {
                        calibrationActive = true;
                        if (data) {
                            pendingCalibration = false;
                            ((CalibrateVoiXtremeActivity) calibrationView).calibrateDone(calibrationOk);
                        } else {
                            ((CalibrateVoiXtremeActivity) calibrationView).onControlCheckFailure();
                        }
                        return;
                    }

                    // Outside a control check, data true with status true is logged as a resume
                    // and removes the activity's started-check callback. data true with status
                    // false reports the engine as configured, and data false as not configured.
                    if (data) {
                        calibrationActive = true;
                        CalibrationView view = calibrationView;
                        if (statusExtra) {
                            CalibrateVoiXtremeActivity activity = (CalibrateVoiXtremeActivity) view;
                            Logger2.debug("CalibrateVoiXtreme", "voices: calibrateResume()");
                            activity.handler.removeCallbacks(activity.getStartedCheckRunnable());
                        } else {
                            ((CalibrateVoiXtremeActivity) view).calibrateConfigured();
                        }
                    } else {
                        ((CalibrateVoiXtremeActivity) calibrationView).calibrateNotConfigured();
                    }
                }
                break;
            // A resumed Bluetooth link is reported to the calibration view the same way as a
            // configured engine.
            case 13:
                Logger2.debug("BroadcastReceiverVocalEngine", "voices: COMMAND_BLUETOOTH_RESUMED");
                if (calibrationView != null) {
                    CalibrationView view = calibrationView;
                    ((CalibrateVoiXtremeActivity) view).calibrateConfigured();
                }
                break;
            default:
                break;
        }
    }

    /**
     * All views start detached and all flags false; callers attach views later through the public
     * fields.
     */
    public VocalEngineReceiver(ActionBarController actionBarController, Context context) {
        ZalbeVelApi api = ZalbeVelApi.instance;
        engine = actionBarController;
        calibrationView = null;
        terminalView = null;
        calibrationActive = false;
        calibrationOk = false;
        pendingCalibration = false;
        this.context = context;
    }
}
