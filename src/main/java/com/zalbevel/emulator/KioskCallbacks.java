/*
 * Groups the kiosk-profile, dialog and preference callbacks in one class, with mode kept for the
 * preference click. When the kiosk profile is finished, onFinished sets the screen's
 * kioskConnected flag; a blocked kiosk is only logged.
 */
package com.zalbevel.emulator;

import android.util.Log;

import androidx.preference.Preference;

import app.dialogs.MessageDialog2;
import app.process.settings.SelectorFragment;

import com.zalbevel.emulator.kiosk.KioskFunctions;
import com.zalbevel.emulator.kotlin.menu_configuration.ConfigurationActivity;

public final class KioskCallbacks implements KioskFunctions.ProfileDoneListener, MessageDialog2.NegativeCallback, Preference.OnPreferenceClickListener
{
	public final int mode;
	/**
	 * Stays null when the object is built with the mode-only constructor, so onFinished must only
	 * be reached on instances built with a screen.
	 */
	public SplashScreenBase screen;
	public final void onKioskBlocked()
	{
		Log.d("SplashScreenBase", "splash: kioskConnected(): onBlocked()");
	}
	/**
	 * Every mode returns false, which tells the preference framework that the click was not
	 * handled here.
	 */
	@Override public final boolean onPreferenceClick(final Preference preference)
	{
		switch(mode)
		{
		case 2:
			{
				int SELECTION_DEFAULT = SelectorFragment.SELECTION_DEFAULT;
				return false;
			}
		case 3:
			{
				int SELECTION_DEFAULT = SelectorFragment.SELECTION_DEFAULT;
				return false;
			}
		default:
			{
				int SELECTION_DEFAULT = SelectorFragment.SELECTION_DEFAULT;
				return false;
			}
		}
	}
	@Override public final void onNegative()
	{
		int RESTART_CODE = ConfigurationActivity.RESTART_CODE;
	}
	public KioskCallbacks(final int mode)
	{
		super();
		this.mode = mode;
	}
	public KioskCallbacks(final int mode, final SplashScreenBase screen)
	{
		this(mode);
		this.screen = screen;
	}
	/**
	 * The splash's kiosk setup is done; the next kioskConnected() pass applies the settings and
	 * finishes.
	 */
	public final void onFinished()
	{
		screen.kioskConnected = true;
	}
}
