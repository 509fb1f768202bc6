package app.feedback;

import com.obvitro.common.LoggerService;
import com.zalbevel.emulator.service.EmulatorService;
import com.zalbevel.emulator.service.ZalbeVelService;

import config.HostConnection;

import java.util.Locale;

import sslproxy.ProxyManager;

public final class SslCallbacks implements ProxyManager.Listener {

	public final EmulatorService service;
	public final HostConnection settings;

	public SslCallbacks(ZalbeVelService service, HostConnection settings)
	{
		super();
		this.service = service;
		this.settings = settings;
	}

	@Override
	public final boolean askFingerprint(String fingerprint)
	{
		return true;
	}

	@Override
	public final void onCertificateError(String details)
	{
		LoggerService.logError("ZalbeVelServiceBase", "ssl: certificate error: " + details);
		this.service.createErrorMessage(String.format(Locale.getDefault(), this.service.appSettings.getString(291), details), this.settings.sessionId, false);
	}

	@Override
	public final void onError(String errorMessage)
	{
		LoggerService.logError("ZalbeVelServiceBase", "ssl: error received: " + errorMessage);
		this.service.createErrorMessage(String.format(Locale.getDefault(), this.service.appSettings.getString(290), errorMessage), this.settings.sessionId, false);
	}
}
