package app.printer;

public interface PrinterCallback {

    /**
     * Connection state has changed.
     * @param connected True if connected.
     */
    void onConnectionChanged(boolean connected);

    /**
     * The printing service is unavailable.
     */
    void onServiceUnavailable();

    /**
     * Printer error reported.
     */
    void onPrinterError();

    /**
     * Device disconnected handling.
     */
    void onDeviceDisconnected();

    /**
     * No response after timeout.
     */
    void onNoResponse();

    /**
     * No printing device selected.
     */
    void onNoDeviceSelected();
}
