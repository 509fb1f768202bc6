package com.zalbevel.emulator.select_pph;

import app.printer.ConnectCallback;

/**
 * The profile load's printer connect request: once the command is out, the state machine waits
 * for the answer (with its fail-safe); without the pairing app the printing service counts as
 * unavailable and the load goes on.
 */
public final class PrinterConnectCallback implements ConnectCallback {

	public final SelectPPH pph;

	public PrinterConnectCallback(SelectPPH pph) {
		this.pph = pph;
	}

	@Override
	public void onPairingAppMissing() {
		pph.getPrinterListener().onServiceUnavailable();
		pph.getUiActionState().whatToDoNow();
	}

	@Override
	public void onCommandSent() {
		pph.getUiActionState().whatToDoNow();
	}
}
