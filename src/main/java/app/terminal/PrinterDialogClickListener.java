/*
 * Handles the reprint question shown after a successful print. Action 0 calls printAgain() on the
 * printer handler. Any other action sets printPending, resets the handler's printMode to 0, drops
 * its profile and then dismisses the dialog.
 */
package app.terminal;

import android.content.DialogInterface;

import logging.Logger2;
import app.printer.PrinterHandler;
import com.zalbevel.emulator.terminal_window.TerminalWindow;

@SuppressWarnings("squid:S00101")
public final class PrinterDialogClickListener implements DialogInterface.OnClickListener
{
    public final TerminalWindow window;
    public final int action;

    public PrinterDialogClickListener(TerminalWindow window, int action)
    {
        this.action = action;
        this.window = window;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (action) {
        case 0:
            window.service.printerHandler.printAgain();
            break;
        default:
            // With printPending true again, the next successful print asks the reprint question
            // once more.
            window.printPending = true;
            PrinterHandler printerHandler = window.service.printerHandler;
            Logger2.info("PrinterHandler", "printers: clearLastPrint()");
            printerHandler.printMode = 0;
            printerHandler.profile = null;
            dialog.dismiss();
            break;
        }
    }
}
