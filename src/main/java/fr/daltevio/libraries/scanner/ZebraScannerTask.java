/*
 * Wraps a ScannerZebra and a mode so that one of two scanner actions can run later as a Runnable.
 * run passes the stored scanner to a static method of ScannerZebra chosen by mode.
 */
package fr.daltevio.libraries.scanner;

public final class ZebraScannerTask implements Runnable {
    public final int mode;
    public final ScannerZebra scanner;

    public ZebraScannerTask(ScannerZebra scanner, int mode) {
        this.mode = mode;
        this.scanner = scanner;
    }

    // mode selects which scanner action runs
    @Override public final void run() {
        final int mode = this.mode;
        final ScannerZebra scanner = this.scanner;
        switch (mode) {
            case 0:
                ScannerZebra.runDelayedStop(scanner);
                return;
            // Any mode other than 0, for example 1 or -1, runs the configured check.
            default:
                ScannerZebra.runConfiguredCheck(scanner);
        }
    }
}
