/*
 * Runs either the post-zip-import startup step or a final shutdown, chosen by mode. Mode 0 gathers
 * login extras from the splash intent and initializes the native library with them. It then passes
 * the intent's start parameters to the configuration, applies the license type and moves on to
 * Bluetooth, which ends in onBluetoothEnabled on the screen either way. Any other mode may finish
 * the API first, then destroys the splash activity and exits the process.
 */
package com.zalbevel.emulator;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.dialogs.ZalbeVelUtil;

import com.zalbevel.coreapi.ZalbeVelApi;
import com.zalbevel.emulator.kotlin.LogRotatorHelper;

import config.ConfigurationManager;

import kotlin.text.StringsKt;

public final class StartupTask implements Runnable
{
	public final int mode;
	public final Object target;
	public final boolean imported;
	@Override public final void run()
	{
		final int alternative; switch(alternative = mode)
		{
		case 0:
			final SplashScreen.ScreenRef ref = (SplashScreen.ScreenRef)target;
			final int INITIAL_STEP = SplashScreen.INITIAL_STEP;
			final SplashScreen screen = ref.screen;
			Log.v("SplashScreen", "splash: afterZipImport(): " + imported);
			final LogRotatorHelper.LogType type = LogRotatorHelper.LogType.ERROR;
			final Intent intent = screen.getIntent();
			final StringBuilder builder = new StringBuilder();
			final Bundle extras = screen.getIntent().getExtras();
			boolean proceed = true;
			// Without extras the login string stays empty, and the library is still initialized
			// with it.
			if(extras != null)
			{
				// extras "login1", "login2", ... joined with '|' up to the first missing or blank one
				for(int index = 1; index < 100; index++)
				{
					final String login = intent.getStringExtra("login" + index);
					final ZalbeVelApi sharedApi = ZalbeVelUtil.api;
					if(login == null || StringsKt.isBlank(login))
					{
						break;
					}
					builder.append(login);
					builder.append("|");
				}
				// Drops the trailing separator: login1=a and login2=b with login3 missing give
				// a|b|, which is trimmed to a|b.
				if(builder.length() > 0)
				{
					builder.setLength(builder.length() - 1);
				}
			}
			final String logins = builder.toString();
			screen.log(LogRotatorHelper.LogType.INFORMATION, "Initializing .so library: \"" + logins + "\"");
			try
			{
				if(!screen.getConfigManager().initLibrary(screen.getApplicationContext(), logins))
				{
					screen.log(type, "Error initializing .so library, terminating !");
					// On failure the UI thread runs SplashStartupTask mode 1, and proceed stays false,
					// so storage and Bluetooth are skipped.
					screen.runOnUiThread(new SplashStartupTask(screen, 1));
					proceed = false;
				}
				else
				{
					final String profile = screen.getIntent().getStringExtra("profile");
					final String process = screen.getIntent().getStringExtra("process");
					final int host = screen.getIntent().getIntExtra("host", 0);
					final ConfigurationManager config = screen.getConfigManager();
					// The intent's host, profile and process are applied only when startMode is 0
					// and no profile is auto-selected; otherwise they are only logged.
					if(config.startMode == 0 && TextUtils.isEmpty(config.autoSelectProfile))
					{
						screen.getConfigManager().setStartParameters(host, profile, process);
					}
					final boolean empty = TextUtils.isEmpty(logins);
					final ZalbeVelApi api = screen.getApi();
					if(!empty)
					{
						api.i("SplashScreen", "splash: Intent login  : " + logins);
					}
					if(!TextUtils.isEmpty(profile))
					{
						api.i("SplashScreen", "splash: Intent profile: " + profile);
					}
					if(!TextUtils.isEmpty(process))
					{
						api.i("SplashScreen", "splash: Intent process: " + process);
					}
					// 0 is the default from getIntExtra, so it is treated as no host given.
					if(host != 0)
					{
						api.i("SplashScreen", "splash: Intent host   : " + host);
					}
				}
			}
			catch(final Exception ex)
			{
				// Any exception also stops startup, but it shows the config error instead of
				// running SplashStartupTask.
				screen.log(type, "Fatal error initializing .so library: " + ex.getMessage() + " --> terminating !");
				screen.showConfigError(screen.getString(R.string.configuration_not_found));
				proceed = false;
			}
			if(proceed)
			{
				final ConfigurationManager manager = ConfigurationManager.instance;
				// The license type is applied to the screen and also stored in preferences under
				// the key shown.
				screen.applyLicenseType(manager.api.getLicenseType());
				screen.getPreferences().writeInt(manager.api.getLicenseType(), "stasfeiljw");
				// Short-circuits: if Bluetooth is not wanted at start, or enableBluetooth returns
				// false, the screen continues at once with false; otherwise
				// BluetoothEnableCallback continues it with true.
				if(!screen.getConfigManager().bluetoothOnAtStart || !screen.getBluetooth().enableBluetooth(new BluetoothEnableCallback(screen)))
				{
					screen.onBluetoothEnabled(false);
				}
			}
			break;
		default:
			final SplashScreenBase splash = (SplashScreenBase)target;
			// imported decides whether the API is finished before the activity is destroyed.
			if(imported)
			{
				splash.getApi().fin();
			}
			else
			{
				final int DEFAULT_FLAGS = SplashScreenBase.DEFAULT_FLAGS;
			}
			splash.onDestroy();
			System.exit(0);
			break;
		}
	}
	public StartupTask(final Object target, final boolean imported, final int mode)
	{
		super();
		this.mode = mode;
		this.target = target;
		this.imported = imported;
	}
}
