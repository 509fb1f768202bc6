/*
 * Runnable that carries a mode, a target and a payload, so one class can post several kinds of
 * splash-screen work. run() casts the target and payload to the types each mode expects, so
 * callers must pass matching objects.
 */
package com.zalbevel.emulator;

import app.dialogs.MessageDialog2;

public final class DeferredTask implements Runnable
{
	public final int mode;
	public final Object target;
	public final Object payload;
	@Override public final void run()
	{
		final int LOG_TYPE; switch(LOG_TYPE = mode)
		{
		case 0:
			final int INITIAL_STEP = SplashScreen.INITIAL_STEP;
			new SplashJSLoader((SplashScreen)target, ((SplashScreen)target).getLogRotator(), (SplashJSLoader.Listener)payload);
			break;
		// Shows the payload string in an error dialog whose OK button hands control to
		// SplashCallbacks with the same listener.
		case 1:
			final SplashScreen.LoaderListener listener = (SplashScreen.LoaderListener)target;
			final MessageDialog2 dlg = new MessageDialog2(listener.screen);
			dlg.title = "ERROR";
			dlg.setMessage((String)payload);
			dlg.setPositiveText("OK");
			dlg.positiveCallback = new SplashCallbacks(listener);
			dlg.show();
			break;
		default:
			((SplashScreen.ScreenRef)target).screen.showConfigError((String)payload);
		}
	}
	public DeferredTask(final int mode, final Object target, final Object payload)
	{
		super();
		this.mode = mode;
		this.target = target;
		this.payload = payload;
	}
}
