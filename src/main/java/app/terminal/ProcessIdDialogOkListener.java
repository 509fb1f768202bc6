/*
 * Handles the OK button of the process id message dialog, choosing between reconnecting, exiting
 * and disconnecting from the flags of the error message. It also serves as the callback handed to
 * SshPasswordDialog, whose DialogCallback interface declares no methods.
 */
package app.terminal;

import com.zalbevel.emulator.service.ZalbeVelService;

import app.dialogs.MessageDialog2;
import logging.Logger2;
import config.HostConnection;

@SuppressWarnings({"WeakerAccess", "squid:ClassVariableVisibilityCheck"})
public final class ProcessIdDialogOkListener
        implements SshPasswordDialog.DialogCallback, MessageDialog2.PositiveCallback
{
    // holder must be a TerminalWindow2.NetworkEventHandler and choice its ErrorMessage, or the
    // casts in onPositive throw.
    public final Object holder;
    public final Object choice;

    public ProcessIdDialogOkListener(Object holder, Object choice)
    {
        this.holder = holder;
        this.choice = choice;
    }

    @Override
    public void onPositive()
    {
        TerminalWindow2.NetworkEventHandler handler = (TerminalWindow2.NetworkEventHandler)holder;
        TerminalWindow2.NetworkEventHandler.ErrorMessage message = (TerminalWindow2.NetworkEventHandler.ErrorMessage)choice;
        Logger2.info("TerminalWindow", "dialogs: process id ok pressed: " + message);
        TerminalWindow2 terminal = handler.terminal;
        terminal.pendingHost = null;
        terminal.processPending = false;
        boolean reconnect = message.reconnect;
        // A stored pendingReconnect wins over the current host: it is restarted and cleared, and
        // nothing else runs.
        if (reconnect) {
            HostConnection pendingReconnect = terminal.pendingReconnect;
            if (pendingReconnect != null) {
                pendingReconnect.connected = false;
                terminal.startHostConnection(pendingReconnect, true);
                terminal.pendingReconnect = null;
                return;
            }
        }
        ZalbeVelService service = terminal.service;
        HostConnection currentHost = service.currentHost;
        // With a current host and no disconnect flag, exit disconnects all; otherwise reconnect
        // restarts that host, and with neither flag nothing happens. A missing host or the
        // disconnect flag hands currentHost, possibly null, to disconnectHost.
        if (currentHost != null && !message.disconnect) {
            if (message.exit) {
                terminal.disconnectAll(true);
            } else if (reconnect) {
                currentHost.connected = false;
                terminal.startHostConnection(currentHost, true);
            }
        } else {
            service.disconnectHost(currentHost, true);
        }
    }
}
