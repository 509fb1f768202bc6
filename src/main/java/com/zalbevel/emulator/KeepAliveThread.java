/*
 * Thread that only sleeps, an hour at a time, until it is interrupted and ends.
 */
package com.zalbevel.emulator;

public final class KeepAliveThread extends Thread
{
	/**
	 * One hour: 60 × 60 × 1000 ms.
	 */
	final static private long INTERVAL = 60L * 60L * 1000L;
	// sleeps until the thread is interrupted
	@Override public final void run()
	{
		try
		{
			while(true)
			{
				Thread.sleep(INTERVAL);
			}
		}
		catch(final InterruptedException ex)
		{
			return;
		}
	}
}
