/*
 * Runnable posted against the splash activity. Mode 0 finishes the activity; any other mode sets
 * the forced orientation from the current display shape and reapplies it.
 */
package com.zalbevel.emulator;

import android.util.DisplayMetrics;
import android.util.Log;

import config.ConfigurationManager;

public final class OrientationFailsafe implements Runnable
{
	public final int mode;
	public final SplashScreenBase activity;
	@Override public final void run()
	{
		final int alternative; switch(alternative = mode)
		{
		case 0:
			activity.finish();
			break;
		default:
			Log.v("SplashScreenBase", "splash:errors: orientation failsafe");
			final DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// For example, a 1920×1080 display sets forceDrametix to true, and a 1080×1920 display
			// sets it to false; a square display also gives false.
			ConfigurationManager.instance.forceDrametix = (metrics.widthPixels > metrics.heightPixels);
			activity.applyOrientation();
			break;
		}
	}
	public OrientationFailsafe(final SplashScreenBase activity, final int mode)
	{
		super();
		this.mode = mode;
		this.activity = activity;
	}
}
