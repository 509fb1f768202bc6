/*
 * Collects several terminal window callbacks in one object: activity results for a process change
 * or a voice calibration, web view console messages, and the accept and decline buttons of a host
 * key question. Results with no intent or no extras are ignored, as are result codes other than
 * the two handled here.
 */
package app.terminal;

import android.content.Intent;
import android.os.BaseBundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.dialogs.MessageDialog2;
import app.dialogs.ZalbeVelUtil;
import app.dialogs.UiActionTask;
import app.ui.CustomWebView;
import app.util.StyleableAttrs;
import config.ConfigurationManager;
import config.HostConnection;
import config.ProcessSession;

@SuppressWarnings("squid:S00101")
public final class TerminalActivityCallbacks
        implements ActivityResultCallback, CustomWebView.OnConsoleListener, MessageDialog2.PositiveCallback, MessageDialog2.NegativeCallback
{
    public final TerminalWindow2 terminal;

    public TerminalActivityCallbacks(TerminalWindow2 terminal)
    {
        this.terminal = terminal;
    }

    @Override
    public void onActivityResult(Object data)
    {
        ActivityResult result = (ActivityResult)data;
        // Both checks come before the result code is read, so even a handled code is dropped when
        // the intent has no extras.
        Intent intent = result.getData();
        if (intent != null && intent.getExtras() != null) {
            int resultCode = result.getResultCode();
            // -3331 carries the processId and hostId the user picked; an already queued
            // pendingSwitchTask is removed first so it does not run after this switch.
            if (resultCode == -3331) {
                BaseBundle extras = intent.getExtras();
                TerminalTask pendingTask = terminal.pendingSwitchTask;
                if (pendingTask != null) {
                    terminal.handler.removeCallbacks(pendingTask);
                    terminal.pendingSwitchTask = null;
                }
                int processId = extras.getInt("processId", -1);
                ProcessSession process = terminal.profile.getPage(processId);
                // An id with no page, or the process that is already current, leaves everything as
                // it is.
                if (process != null && process != terminal.currentProcess) {
                    int hostId = extras.getInt("hostId", -1);
                    ZalbeVelUtil.logPrint("TerminalWindow",
                            "multisession: activityResultNewProcess(): Process Change Requested by User: %s -> %d", process,
                            hostId);
                    // UiActionTask kind 16, used elsewhere to show a message, gets an empty string
                    // here before switchProcess runs.
                    terminal.runOnUiThread(new UiActionTask(16, terminal, ""));
                    terminal.switchProcess(process, process.findHostById(hostId), true, false);
                }
            } else if (resultCode == -3339) {
                // -3339 is the calibration result. 0 runs the post-calibration steps and 1 enables
                // voice at once. 2 and 3 report an error string, and any other value, including a
                // missing result (-1), is only logged.
                int calibrateResult = intent.getExtras().getInt("result", -1);
                if (calibrateResult != 0) {
                    if (calibrateResult != 1) {
                        ConfigurationManager settings;
                        int resId;
                        if (calibrateResult != 2) {
                            if (calibrateResult != 3) {
                                ZalbeVelUtil.logError("TerminalWindow", "voices: activityResultCalibrate(): Unknown Error");
                                return;
                            }
                            ZalbeVelUtil.logError("TerminalWindow", "voices: activityResultCalibrate(): RESULT_VOCAL_ENGINE_FAILURE");
                            settings = terminal.appSettings;
                            resId = 229;
                        } else {
                            ZalbeVelUtil.logError("TerminalWindow",
                                    "voices: activityResultCalibrate(): RESULT_CALIBRATE_NOT_INSTALLED");
                            settings = terminal.appSettings;
                            resId = 190;
                        }
                        String message = settings.getString(resId);
                        terminal.service.handleApiError(0, 2, 3, 30, message, null, 0);
                    } else {
                        ZalbeVelUtil.logPrint("TerminalWindow", "voices: activityResultCalibrate(): RESULT_ALREADY_CALIBRATED");
                        terminal.setVoiceEnabled(true);
                        // The host held back for calibration is started once and then cleared, the
                        // same steps TerminalTask kind 8 takes.
                        HostConnection pending = terminal.pendingCalibrationHost;
                        if (pending != null) {
                            terminal.startHostConnection(pending, false);
                            terminal.pendingCalibrationHost = null;
                        }
                    }
                } else {
                    ZalbeVelUtil.logPrint("TerminalWindow", "voices: activityResultCalibrate(): RESULT_OK");
                    // Kind 8 enables voice and starts any waiting host; kind 9 connects the SDK
                    // scanner.
                    TerminalTask onCalibrated = new TerminalTask(terminal, 8);
                    TerminalTask onScannerResume = new TerminalTask(terminal, 9);
                    StyleableAttrs.afterCalibration(terminal.service, onScannerResume, onCalibrated);
                }
            }
        }
    }

    @Override
    public void onConsoleMessage(int lineNumber, String message)
    {
        // Each console line goes to the user log as line number and message, at level 2.
        terminal.api.userLogAppend("CONSOLE.LOG --> " + lineNumber + ": " + message, 2);
    }

    @Override
    public void onPositive()
    {
        // Accepting turns strict host key checking off for the retry and connects again; the SSH
        // proxy turns it back to ask once the retry has stored the key. Declining disconnects
        // instead.
        terminal.connection.sshConfig.strictHostKeyChecking = "no";
        terminal.service.connectToHost(terminal.connection, true);
    }

    @Override
    public void onNegative()
    {
        terminal.service.disconnectHost(terminal.connection, true);
    }
}
