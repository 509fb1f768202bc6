/*
 * Forwards LazyBT's Bluetooth-enabled event to the splash screen as onBluetoothEnabled(true);
 * StartupTask reports false itself when enabling is skipped or fails.
 */
package com.zalbevel.emulator;

import fr.daltevio.libraries.bluetooth.LazyBT;

public final class BluetoothEnableCallback implements LazyBT.EnableListener
{
	public final SplashScreen screen;
	@Override public final void onBluetoothEnabled()
	{
		final int INITIAL_STEP = SplashScreen.INITIAL_STEP;
		screen.onBluetoothEnabled(true);
	}
	public BluetoothEnableCallback(final SplashScreen screen)
	{
		super();
		this.screen = screen;
	}
}
