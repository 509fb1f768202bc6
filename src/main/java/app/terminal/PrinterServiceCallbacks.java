/*
 * Answers the dialog shown when the printer service is unavailable, reaching the terminal through
 * the connection handler. Both buttons clear the pending host and the processPending flag. Only
 * the positive button then calls reconnectPrinter(), so the reconnect runs with no process change
 * pending.
 */
package app.terminal;

import app.dialogs.MessageDialog2;
import logging.Logger2;

@SuppressWarnings("squid:S00101")
public final class PrinterServiceCallbacks implements MessageDialog2.PositiveCallback, MessageDialog2.NegativeCallback
{
    public final PrinterConnectionHandler handler;

    public PrinterServiceCallbacks(PrinterConnectionHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public void onPositive()
    {
        Logger2.info("TerminalWindow",
                "printers: onServiceUnavailable(): reconnect printer...");
        TerminalWindow2 terminal = handler.terminal;
        terminal.pendingHost = null;
        terminal.processPending = false;
        terminal.reconnectPrinter();
    }

    @Override
    public void onNegative()
    {
        TerminalWindow2 terminal = handler.terminal;
        terminal.pendingHost = null;
        terminal.processPending = false;
    }
}
