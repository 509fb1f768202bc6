package app.feedback;

import com.obvitro.common.LoggerService;
import com.zalbevel.emulator.service.EmulatorService;
import com.zalbevel.emulator.service.ZalbeVelService;

import config.HostConnection;

import java.util.Locale;

import app.terminal.TerminalActivityCallbacks;
import app.terminal.TerminalWindow2;
import app.dialogs.MessageDialog2;

import sslproxy.ProxyManager;

public final class SshCallbacks implements ProxyManager.Listener {

	public final EmulatorService service;
	public final HostConnection settings;

	public SshCallbacks(ZalbeVelService service, HostConnection settings)
	{
		super();
		this.service = service;
		this.settings = settings;
	}

	@Override
	public final void onCertificateError(String error)
	{
		LoggerService.logError("ZalbeVelServiceBase", "ssh: onCertificateError(): " + error);
		this.service.createErrorMessage(String.format(Locale.getDefault(), this.service.appSettings.getString(294), error), this.settings.sessionId, true);
	}

	@Override
	public final boolean askFingerprint(String fingerprint)
	{
		LoggerService.logWarning("ZalbeVelServiceBase", "ssh: onAskFingerprint(): " + fingerprint);
		if (this.service.terminalWindow == null) {
			this.onError(fingerprint);
			return false;
		} else {
			String message = String.format(Locale.getDefault(), this.service.terminalWindow.appSettings.getString(606), fingerprint);
			TerminalWindow2 terminal = this.service.terminalWindow;
			MessageDialog2 dialog = new MessageDialog2(terminal);
			terminal.messageDialog = dialog;
			terminal.messageDialog.title = "SSH";
			terminal.messageDialog.messageType = 1;
			terminal.messageDialog.setMessage(message);
			terminal.messageDialog.positiveCallback = new TerminalActivityCallbacks(terminal);
			terminal.messageDialog.negativeCallback = new TerminalActivityCallbacks(terminal);
			// block until the user has answered the dialog
			terminal.messageDialog.ticker = terminal.messageDialog.new TickerThread();
			terminal.messageDialog.ticker.start();
			try {
				terminal.messageDialog.ticker.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return terminal.messageDialog.ticker.running;
		}
	}

	@Override
	public final void onError(String error)
	{
		LoggerService.logError("ZalbeVelServiceBase", "ssh: onError(): " + error);
		this.service.createErrorMessage(String.format(Locale.getDefault(), this.service.appSettings.getString(293), error), this.settings.sessionId, true);
	}
}
