package app.terminal;

import com.zalbevel.emulator.custom_views.TerminalView;
import com.zalbevel.emulator.events.UIEventErrorOccurred;
import com.zalbevel.emulator.service.ZalbeVelService;

import app.dialogs.MessageDialog;
import app.dialogs.ZalbeVelUtil;
import config.HostConnection;
import config.ProcessSession;

/**
 * Handles closing of the retry-connect dialog. Progress and input blocking are reset on every
 * close, even when the dialog belongs to another host.
 */
@SuppressWarnings("squid:S00101")
public final class RetryDialogCloseListener implements MessageDialog.ResultCallback
{
    public final MessageDialog dialog;
    public final int retryMode;
    public final TerminalWindow2 terminal;

    public RetryDialogCloseListener(TerminalWindow2 terminal, MessageDialog dialog, int retryMode)
    {
        this.terminal = terminal;
        this.dialog = dialog;
        this.retryMode = retryMode;
    }

    @Override
    public void onResult(boolean b)
    {
        ZalbeVelUtil.logDebug("TerminalWindow",
                       "dialogs: createRetryConnectToHostDialog(): onClose(): %b", b);
        terminal.retryDialog = null;
        terminal.showProgress(false);
        terminal.appSettings.inputBlocked = false;

        // Nothing else happens unless the dialog's hostId matches the current connection's
        // sessionId.
        if (terminal.connection.sessionId == dialog.processIdx) {
            // dismissOnTouch wins over the button result and finishes the activity.
            if (dialog.dismissOnTouch) {
                terminal.finishRequested = true;
                terminal.finish();
            } else if (b) {
                // A reconnect-proxy dialog reconnects through the API unless retryMode is 1. Otherwise
                // the view is reset and the host is started again here. Both paths then raise an
                // error event.
                if (dialog.reconnectProxy) {
                    ZalbeVelUtil.logDebug("TerminalWindow", "dialogs: createRetryConnectToHostDialog(): isReconnectProxy()");
                    if (retryMode != 1) {
                        ZalbeVelUtil.logDebug("TerminalWindow", "dialogs: createRetryConnectToHostDialog(): reconnectHostAsync()");
                        terminal.api.reconnectHostAsync(dialog.processIdx);
                    }
                } else {
                    // connected is cleared before startHostConnection, as in
                    // ProcessIdDialogOkListener. The current process must have a view, or reset()
                    // fails.
                    terminal.connection.connected = false;
                    ProcessSession monitor = terminal.currentProcess;
                    TerminalView view = terminal.viewMap.getView(monitor);
                    view.reset();
                    terminal.startHostConnection(terminal.connection, false);
                }
                terminal.eventErrorOccurred(new UIEventErrorOccurred());
            } else {
                ZalbeVelUtil.logDebug("TerminalWindow", "dialogs: createRetryConnectToHostDialog(): Cancel pressed");
                // If disconnectHost returns true, nothing more is done. Otherwise, while
                // connections remain, the first connected host is selected, or null if none is
                // connected. With no connections left, all are disconnected.
                if (!terminal.service.disconnectHost(terminal.connection, true)) {
                    if (terminal.service.getConnectedCount() != 0) {
                        // fall back to the first host that is still connected
                        ZalbeVelService hostManager = terminal.service;
                        hostManager.currentHost = null;
                        for (HostConnection host : hostManager.connections) {
                            if (host.connected) {
                                hostManager.currentHost = host;
                                break;
                            }
                        }
                        hostManager.switchHost(hostManager.currentHost);
                        return;
                    }
                    terminal.disconnectAll(true);
                }
            }
        }

    }
}
