package app.feedback;

import com.zalbevel.emulator.service.EmulatorService;
import com.zalbevel.emulator.service.listeners.OnNetworkEventListener;

import app.terminal.TerminalWindow2;

public final class DeferredNotifier implements Runnable {

	public final int mode;
	public final EmulatorService service;

	public DeferredNotifier(EmulatorService service, int mode)
	{
		super();
		this.mode = mode;
		this.service = service;
	}

	@Override
	public final void run()
	{
		int mode = this.mode;
		EmulatorService service = this.service;
		if (mode == 0) {
			((TerminalWindow2.HostChangeListener) service.hostTask).onHostChanged(null);
		} else {
			OnNetworkEventListener listener = service.networkListener;
			if (listener != null) {
				int sessionId = service.currentHost.sessionId;
				((TerminalWindow2.NetworkEventHandler) listener).onNetworkEvent(sessionId);
			}
		}

	}
}
