/*
 * Turns printer status callbacks into terminal window state. Connecting and disconnecting hide the
 * progress view and unblock input. Reconnecting blocks input, shows a status message and clears
 * the stored host and response, which a later connect writes back. After a successful print it
 * either offers a reprint through PrinterDialogClickListener or, when the profile doesn't ask for
 * one, clears the handler's last print.
 */
package app.terminal;

import app.connection.TaskRunner;
import hosts.PrinterStatusListener;
import app.dialogs.UiActionTask;
import logging.Logger2;
import app.printer.PrinterHandler;
import com.obvitro.common.LoggerService;
import com.zalbevel.emulator.terminal_window.TerminalWindow;

import java.util.Locale;

import androidx.appcompat.app.AlertDialog;

@SuppressWarnings("squid:S00101")
public final class PrinterEventListener implements PrinterStatusListener
{
    public final TerminalWindow window;

    public PrinterEventListener(TerminalWindow window)
    {
        this.window = window;
    }

    @Override
    public void onPrinterConnected(String host, String resp)
    {
        LoggerService.d("TerminalWindow",
                "printers: onPrinterConnected(): " + host + " -> " + resp);
        window.showProgress(false);

        window.appSettings.inputBlocked = false;
        // These two settings keys hold the last connected host and its response;
        // onReconnectingPrinter writes null to the same keys.
        window.settings.writeString("sasdfsjklh", host);
        window.settings.writeString("sasdfasdkl", resp);
        window.service.printerHandler.printAgain();
    }

    @Override
    public void onPrintOK(int len, String status)
    {
        Logger2.info("TerminalWindow",
                  "printers: onPrintOK(): len: " + len + " -> " + status);

        window.appSettings.inputBlocked = false;
        if (window.profile.isAskPrintAgain()) {
            Logger2.info("TerminalWindow",
                      "printers: askToPrintAgain(): " + window.printPending);
            // printPending flips after every successful print while reprint is asked, so the
            // dialog appears on alternate prints: when it is true the dialog shows and it becomes
            // false, and the reprint that follows finds it false, shows nothing and sets it back
            // to true.
            if (window.printPending) {
                AlertDialog.Builder builder = new AlertDialog.Builder(window);
                builder.setMessage(window.appSettings.getString(243));
                builder.setCancelable(true);
                // The positive button reprints (action 0); the negative one (action 1) clears the
                // last print.
                builder.setPositiveButton(window.appSettings.getString(101), new PrinterDialogClickListener(window, 0));
                builder.setNegativeButton(window.appSettings.getString(100), new PrinterDialogClickListener(window, 1));
                window.runOnUiThread(new TaskRunner(builder, 15));
            }
            window.printPending = !window.printPending;
        } else {
            PrinterHandler printerHandler = window.service.printerHandler;
            Logger2.info("PrinterHandler", "printers: clearLastPrint()");
            printerHandler.printMode = 0;
            printerHandler.profile = null;
        }
    }

    @Override
    public void onPrinterDisconnected(String host, String resp)
    {
        LoggerService.d("TerminalWindow",
                "printers: onPrinterDisconnected(): " + host + " -> " + resp);
        window.showProgress(false);

        window.appSettings.inputBlocked = false;
    }

    @Override
    public void onReconnectingPrinter(String host, String resp)
    {
        LoggerService.d("TerminalWindow",
                "printers: onReconnectingPrinter(): " + host + " -> " + resp);

        window.appSettings.inputBlocked = true;
        String source = window.appSettings.getString(607);
        // A null host also blanks resp, so the message is then formatted with two empty strings.
        if (host == null) {
            resp = host = "";
        }
        String result = String.format(Locale.getDefault(), source, resp, host);
        window.runOnUiThread(new UiActionTask(16, window, result));
        window.settings.writeString("sasdfsjklh", null);
        window.settings.writeString("sasdfasdkl", null);
    }
}
