/*
 * Reports printer connect events to the user: a missing pairing app posts string 232 as a service
 * error, and a sent command shows string 262 as a toast.
 */
package app.terminal;

import logging.Logger2;
import app.printer.ConnectCallback;

public final class TerminalConnectionCallbacks implements ConnectCallback
{
    public final TerminalWindow2 terminal;

    public TerminalConnectionCallbacks(TerminalWindow2 terminal)
    {
        this.terminal = terminal;
    }

    @Override
    public void onPairingAppMissing()
    {
        String msg = terminal.appSettings.getString(232);
        terminal.service.postError(2, 0, msg, null);
    }

    @Override
    public void onCommandSent()
    {
        Logger2.showToast(
                terminal,
                terminal.appSettings.getString(262),
                1, 1, 80);
    }
}
