/*
 * Handles both answers of the printer test screen's reconnect dialog. Either answer clears the
 * activity's printDialogHelper. The positive answer also releases the printer and, 111 ms later on
 * the main thread, runs UiActionTask kind 4 with the same printer handler.
 */
package ui.emulator;

import android.os.Handler;
import android.os.Looper;

import com.obvitro.common.LoggerService;
import com.zalbevel.emulator.menu_test.ActivityPrinterTest;

import app.dialogs.MessageDialog2;
import app.dialogs.UiActionTask;
import app.printer.PrinterHandler;
import logging.Logger2;

public final class PrinterServiceListener implements MessageDialog2.PositiveCallback, MessageDialog2.NegativeCallback {
    public final ActivityPrinterTest activity;

    @Override
    public void onPositive() {
        final ActivityPrinterTest activity = this.activity;
        Logger2.logInfo("ActivityPrinterTest", "printers: onServiceUnavailable(): reconnect printer...");
        activity.printDialogHelper = null;
        LoggerService.d("ActivityPrinterTest", "printers: reconnectPrinter()");
        PrinterHandler wr = activity.service.printerHandler;
        // The release happens first and the follow-up is delayed, so the task always runs after
        // the printer has been released.
        wr.releasePrinter(false);
        new Handler(Looper.getMainLooper()).postDelayed(new UiActionTask(4, activity, wr), 111);
    }

    public PrinterServiceListener(ActivityPrinterTest activity) {
        this.activity = activity;
    }

    @Override
    public void onNegative() {
        activity.printDialogHelper = null;
    }
}
