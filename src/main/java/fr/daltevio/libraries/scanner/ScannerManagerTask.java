/*
 * Captures a ScannerManager, three strings and a mode at construction, so that a connect or
 * disconnect notification can be run later as a Runnable. run reads the final fields and hands the
 * manager and the three strings, in the order primary, secondary, tertiary, to one of two static
 * methods of ScannerManager.ScannerEventRelay. The strings are forwarded unchecked, nulls
 * included.
 */
package fr.daltevio.libraries.scanner;

import fr.daltevio.libraries.scanner.ScannerManager.ScannerEventRelay;

public final class ScannerManagerTask implements Runnable {

    public final int mode;
    public final ScannerManager manager;
    public final String primary;
    public final String secondary;
    public final String tertiary;

    public ScannerManagerTask(ScannerManager manager, String primary, String secondary, String tertiary, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    // mode 0 posts the disconnect event, any other value the connect event
    @Override public final void run() {
        final int mode = this.mode;
        final String primary = this.primary;
        final ScannerManager manager = this.manager;
        final String tertiary = this.tertiary;
        final String secondary = this.secondary;
        switch (mode) {
            case 0:
                ScannerEventRelay.postScannerDisconnected(manager, primary, secondary, tertiary);
                return;
            default:
                ScannerEventRelay.postScannerConnected(manager, primary, secondary, tertiary);
        }
    }
}
