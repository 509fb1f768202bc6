/*
 * Connection callback for the printer test screen. A missing pairing app is reported as an error
 * through the activity's service, and a sent command as a short on-screen message, each using text
 * from the activity's string table.
 */
package ui.emulator;

import com.zalbevel.emulator.menu_test.ActivityPrinterTest;

import app.printer.ConnectCallback;
import logging.Logger2;

public final class PrinterCallbackImpl implements ConnectCallback {
    public final ActivityPrinterTest activity;

    @Override
    public void onPairingAppMissing() {
        ActivityPrinterTest activity = this.activity;
        String message = activity.strings.getString2(232);
        activity.service.postError(2, 0, message, null);
    }

    @Override
    public void onCommandSent() {
        ActivityPrinterTest activity = this.activity;
        String message = activity.strings.getString2(262);
        Logger2.showMessage(activity, message, 1, 1, 80);
    }

    public PrinterCallbackImpl(ActivityPrinterTest activity) {
        this.activity = activity;
    }
}
