package ui.emulator;

import com.zalbevel.emulator.menu_test.ActivityPrinterTest;

import printer.PrinterEventListener;
import logging.Logger2;

public final class PrinterCallbackImpl implements PrinterEventListener {
    public final ActivityPrinterTest activity;

    @Override
    public void onPrinterFailed() {
        ActivityPrinterTest activity = this.activity;
        String message = activity.strings.getString2(232);
        // A failure is reported through the service as an error, while a notice is only shown on
        // screen.
        activity.emulatorService.postError(2, 0, message, null);
    }

    @Override
    public void onPrinterNotice() {
        ActivityPrinterTest activity = this.activity;
        String message = activity.strings.getString2(262);
        Logger2.showMessage(activity, message, 1, 1, 80);
    }

    public PrinterCallbackImpl(ActivityPrinterTest activity) {
        this.activity = activity;
    }
}
