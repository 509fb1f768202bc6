package app.handlers;

import app.printer.ConnectCallback;
import com.zalbevel.emulator.menu_test.ActivityPrinterTest;
import logging.Logger2;

/**
 * The printer test's reconnect: a missing pairing app is an error, a sent request a notice.
 */
public final class PrinterTestCallback implements ConnectCallback
{
	public final ActivityPrinterTest activity;

	public PrinterTestCallback(ActivityPrinterTest activity)
	{
		this.activity = activity;
	}

	@Override
	public void onPairingAppMissing()
	{
		activity.service.showErrorResource(232, 0);
	}

	@Override
	public void onCommandSent()
	{
		Logger2.showToast(activity, activity.strings.getString2(262), 1, 1, 80);
	}
}
