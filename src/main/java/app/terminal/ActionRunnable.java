/*
 * Runs a deferred action for a network event handler's terminal, chosen by the action code given
 * at construction.
 */
package app.terminal;

public final class ActionRunnable implements Runnable {

    public final int action;
    public final TerminalWindow2.NetworkEventHandler owner;

    public ActionRunnable(TerminalWindow2.NetworkEventHandler owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0 -> {
                owner.terminal.api.unloadProcess(owner.terminal.connection.sessionId);
            }
            default -> {
                // Any code other than 0 lands here: the connection is marked disconnected, then
                // reconnected with force set.
                owner.terminal.connection.connected = false;
                owner.terminal.connectToHost(owner.terminal.connection, true);
            }
        }
    }
}
