/*
 * Polls, on the service handler, whether the scanner behind the service's pending profile-loaded
 * event is alive, then publishes that event. A run with the time at or before the deadline and no
 * live scanner reschedules itself 999 ms later. Otherwise it sets result 0 (scanner alive) or 1
 * (deadline passed), posts the event as sticky on the default EventBus and clears the pending
 * field.
 */
package com.zalbevel.emulator.service;

import org.greenrobot.eventbus.EventBus;
import com.obvitro.common.LoggerService;
import com.zalbevel.emulator.events.UIEventProfileLoaded;

/**
 * Waits for the scanner before posting the pending profile-loaded event.
 */
public final class ProfileLoadTask implements Runnable
{
	public final ProfileLoadService.LoadProfileTask listener;
	public final long deadline;

	public ProfileLoadTask(ProfileLoadService.LoadProfileTask listener, long deadline)
	{
		this.listener = listener;
		this.deadline = deadline;
	}

	@Override
	public final void run()
	{
		UIEventProfileLoaded evt = listener.service.pendingProfileEvent;
		if (evt == null)
		{
			// With no pending event the task ends without scheduling another run.
			return;
		}

		// Scanner is ready: report success.
		if (evt.isScannerAlive())
		{
			evt = listener.service.pendingProfileEvent;
			evt.setResult(0);
		}

		// Otherwise, retry until the deadline expires.
		else
		{
			if (System.currentTimeMillis() <= deadline)
			{
				LoggerService.e(
					"ZalbeVelServiceLoadProfile", "profiles: waiting for scanner response...");
				listener.service.handler.postDelayed(this, 999);
				return;
			}

			evt = listener.service.pendingProfileEvent;
			evt.setResult(1);
		}

		EventBus.getDefault().postSticky(listener.service.pendingProfileEvent);
		// Clearing the field makes any later run of this task stop at the null check.
		listener.service.pendingProfileEvent = null;
	}
}
