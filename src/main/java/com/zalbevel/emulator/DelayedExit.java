package com.zalbevel.emulator;

/**
 * Ends the process with the given status once the service or splash screen has been torn down.
 */
public final class DelayedExit implements Runnable
{
	public final int status;

	public DelayedExit(int status)
	{
		this.status = status;
	}

	@Override
	public final void run()
	{
		System.exit(status);
	}
}
