/*
 * Runs one of several small terminal window actions, picked by kind, so they can be posted to a
 * handler or passed on as plain Runnables. The kinds cover hiding progress, starting hosts,
 * scanner setup, error and message display, additional keyboard handling after a swipe, finishing
 * a voice calibration and refreshing the keyboard state. Kind 10 and any unknown kind do the same
 * refresh.
 */
package app.terminal;

import android.view.View;

import com.zalbevel.emulator.custom_views.AdditionalKeyboardView;
import com.zalbevel.emulator.custom_views.TerminalView;
import com.zalbevel.emulator.events.UIEventErrorOccurred;

import app.connection.BarScanner;
import app.dialogs.UiActionTask;
import config.HostConnection;
import config.ProcessSession;

@SuppressWarnings({"WeakerAccess", "squid:S00101", "squid:ClassVariableVisibilityCheck"})
public final class TerminalTask implements Runnable
{
    public final int kind;
    public final TerminalWindow2 terminal;

    public TerminalTask(TerminalWindow2 terminal, int kind)
    {
        this.kind = kind;
        this.terminal = terminal;
    }

    @Override
    public void run()
    {
        switch (kind) {
        case 0:
            terminal.progressView.setVisibility(View.GONE);
            break;
        case 1:
            terminal.startFirstHost();
            break;
        case 2:
            // Only a registered SDK scanner has its beeping turned off; scanners are enabled
            // either way.
            BarScanner scanner = (BarScanner)terminal.service.clientRegistry.findScanner("SDK");
            if (scanner != null) {
                scanner.setBeeping(false);
            }
            terminal.service.scannerManager.enableScanners();
            break;
        case 3:
            terminal.runOrDelay(terminal.currentProcess, 555);
            break;
        case 4:
            terminal.eventErrorOccurred(new UIEventErrorOccurred());
            break;
        case 5:
            String s = terminal.appSettings.getString(605);
            terminal.runOnUiThread(new UiActionTask(16, terminal, s));
            break;
        case 6:
            // The extra keyboard is hidden unless the process keeps it open, or if swipe is on and
            // the keyboard is missing or not visible. Both swipe flags are reset at the end, so
            // this applies once per swipe.
            final ProcessSession process = terminal.currentProcess;
            // A null current process skips only this first check; the swipe check below still
            // runs.
            if (process != null && !process.customKeyboardKeepOpen) {
                terminal.toggleAdditionalKeyboard(false);
            }
            if (terminal.swipeEnabled) {
                final AdditionalKeyboardView additionalKeyboard = terminal.additionalKeyboard;
                if (additionalKeyboard == null || !additionalKeyboard.visible) {
                    terminal.toggleAdditionalKeyboard(false);
                }
            }
            // The keyboard state is refreshed only when swipeKeyboardEnabled is set and the
            // current process has a view.
            final TerminalView view = terminal.viewMap.getView(terminal.currentProcess);
            if (terminal.swipeKeyboardEnabled && view != null) {
                terminal.updateKeyboardState();
            }
            terminal.swipeKeyboardEnabled = false;
            terminal.swipeEnabled = false;
            break;
        case 7:
            terminal.toggleAdditionalKeyboard(false);
            break;
        case 8:
            terminal.setVoiceEnabled(true);

            // Matches the already calibrated branch in TerminalActivityCallbacks: the waiting host
            // is started once and then cleared.
            HostConnection pending = terminal.pendingCalibrationHost;
            if (pending != null) {
                terminal.startHostConnection(pending, false);
                terminal.pendingCalibrationHost = null;
            }
            break;
        case 9:
            // Kind 9 is the other task handed to afterCalibration, connecting the SDK scanner by
            // name.
            terminal.connectScanner("SDK");
            break;
        case 10:
            terminal.updateKeyboardState();
            break;
        default:
            terminal.updateKeyboardState();
            break;
        }
    }
}
