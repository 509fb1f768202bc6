package app.terminal;

import app.dialogs.MessageDialog2;
import app.printer.PrinterCallback;

/**
 * Printer service answers for the terminal window. Connection changes reach the window through
 * PrinterEventListener; here the failures are shown.
 */
public final class PrinterConnectionHandler implements PrinterCallback
{
    public final TerminalWindow2 terminal;

    public PrinterConnectionHandler(TerminalWindow2 terminal)
    {
        this.terminal = terminal;
    }

    @Override
    public void onConnectionChanged(boolean connected)
    {
    }

    /**
     * Asks whether to reconnect the printer.
     */
    @Override
    public void onServiceUnavailable()
    {
        MessageDialog2 dialog = new MessageDialog2(terminal);
        dialog.setMessage(terminal.appSettings.getString(258));
        PrinterServiceCallbacks callbacks = new PrinterServiceCallbacks(this);
        dialog.positiveCallback = callbacks;
        dialog.negativeCallback = callbacks;
        dialog.show();
    }

    @Override
    public void onPrinterError()
    {
        terminal.service.postError(2, 0, terminal.appSettings.getString(608), null);
    }

    @Override
    public void onDeviceDisconnected()
    {
        terminal.service.postError(1, 0, terminal.appSettings.getString(258), null);
    }

    @Override
    public void onNoResponse()
    {
        terminal.service.postError(2, 0, terminal.appSettings.getString(608), null);
    }

    @Override
    public void onNoDeviceSelected()
    {
        terminal.service.postError(1, 0, terminal.appSettings.getString(608), null);
    }
}
