/*
 * Polls a session's connection state while a wait dialog is shown, rescheduling itself on the
 * terminal's handler every 111 ms. Once the state reads 1 it stops the dialog's countdown, hides
 * progress and resumes the service's session. Polling also ends, without those steps, once the
 * service stops running.
 */
package app.terminal;

import app.dialogs.MessageDialog;

@SuppressWarnings({"WeakerAccess", "squid:S00101", "squid:ClassVariableVisibilityCheck"})
public final class ConnectionPollTask implements Runnable
{
    public final MessageDialog dialog;
    public final TerminalWindow2 terminal;

    public ConnectionPollTask(TerminalWindow2 terminal, MessageDialog waitSession)
    {
        this.terminal = terminal;
        dialog = waitSession;
    }

    @Override
    public void run()
    {
        int id;
        synchronized (TerminalWindow2.hostLock) {
            if (terminal.pendingChange != null) {
                id = terminal.pendingChange.host.sessionId;
            } else {
                id = terminal.currentProcess.sessionId;
            }
        }
        if (terminal.api.getProcessConnectionState(id) == 1) {
            dialog.resultCallback = null;
            dialog.countdownActive = false;
            dialog.countdownTimer.interrupt();
            terminal.showProgress(false);
            terminal.service.resumeSession();
        } else if (terminal.service.running) {
            // The task reposts itself, so one instance keeps polling until the state is 1 or the
            // service stops.
            terminal.handler.postDelayed(this, 111);
        }
    }
}
