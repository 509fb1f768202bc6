/*
 * Runnable whose mode picks one action. Mode 0 clears the configuration manager and exits the
 * process, mode 1 plays a beep, and any other mode logs and exits.
 */
package com.zalbevel.emulator;

import logging.Logger2;

import com.zalbevel.emulator.service.EmulatorService;
import com.zalbevel.emulator.service.ZalbeVelService;

import config.ConfigurationManager;

public final class ExitTask implements Runnable
{
	public final int mode;
	@Override public final void run()
	{
		final int alternative; switch(alternative = mode)
		{
		case 0:
			final ConfigurationManager manager = ConfigurationManager.instance;
			// Clearing must come first because System.exit does not return.
			manager.clear();
			System.exit(0);
			break;
		case 1:
			EmulatorService.playBeep(0);
			break;
		default:
			final ZalbeVelService service = ZalbeVelService.instance;
			Logger2.debug("ZalbeVelService", "System.exit()");
			System.exit(0);
			break;
		}
	}
	public ExitTask(final int mode)
	{
		super();
		this.mode = mode;
	}
}
