package hosts;

/**
 * Printer events that the service's printer response receiver hands to the screen on top (the
 * terminal window or the selection screen). A screen overrides only the events it shows.
 */
public interface PrinterStatusListener
{
	default void onPrinterConnected(String host, String resp) {}

	default void onPrinterDisconnected(String host, String resp) {}

	default void onPrintOK(int len, String status) {}

	default void onReconnectingPrinter(String host, String resp) {}

	default void onPrinterError(int code, String message) {}

	default void onPrinterFound(String host, String resp) {}
}
