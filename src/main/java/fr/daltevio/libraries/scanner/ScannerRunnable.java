/*
 * Runnable that, when run, calls one of two static BaseScanner handlers, chosen by the action code
 * and passed the stored scanner.
 */
package fr.daltevio.libraries.scanner;

public final class ScannerRunnable implements Runnable {
    public final BaseScanner scanner;
    // 0 runs the inactivity timeout, any other value the not-connecting handler.
    public final int action;

    /**
     * The scanner is passed unchanged to whichever static handler the action selects.
     */
    public ScannerRunnable(BaseScanner baseScanner, int i) {
        this.action = i;
        this.scanner = baseScanner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.action;
        BaseScanner baseScanner = this.scanner;
        switch (i) {
            case 0:
                BaseScanner.onInactivityTimeout(baseScanner);
                break;
            default:
                BaseScanner.onScannerNotConnecting(baseScanner);
                break;
        }
    }
}
