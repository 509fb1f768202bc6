/*
 * Broadcasts a pairing-app command (action 8, device type headsets, data false) through the
 * parent's SelectPPH service, asking for replies on the emulator RESPONSE action; each run() call
 * sends it once.
 */
package com.zalbevel.emulator.select_pph;

import android.content.Context;
import android.content.Intent;

public final class HeadsetCommandTask implements Runnable {

	public final SelectPPH.ProcessLoadTask parent;

	public HeadsetCommandTask(SelectPPH.ProcessLoadTask parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		Context context = parent.pph.service;
		Intent cmd = new Intent("com.zalbevel.bt_pairing.action.COMMAND");
		cmd.putExtra("action", 8);
		cmd.putExtra("responseAction", "com.zalbevel.emulator.action.RESPONSE");
		cmd.putExtra("deviceType", "headsets");
		cmd.putExtra("data", false);
		context.sendBroadcast(cmd);
	}
}
