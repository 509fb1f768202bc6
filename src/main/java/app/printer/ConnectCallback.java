package app.printer;

/**
 * What became of a printer connect request sent to the pairing app.
 */
public interface ConnectCallback
{
	void onPairingAppMissing();

	void onCommandSent();
}
