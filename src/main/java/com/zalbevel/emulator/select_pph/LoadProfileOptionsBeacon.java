/*
 * Parses a profile option's JSON value into a Beacon, stops the beacon service, and then 555 ms
 * later hands itself to a BeaconStarter. ResponseReceiver judges the replies. A start goes to
 * finish, which unregisters the receiver and lets the owning LoadProfileOptions process its
 * options. Other replies with extras go to onError, which queues the processes screen and posts an
 * error.
 */
package com.zalbevel.emulator.select_pph;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.gson.Gson;
import com.daltevio.library.json.zalbevel.profile.beacon.Beacon;
import com.obvitro.common.LoggerService;
import com.obvitro.common.params.ResponseClass;
import com.zalbevel.emulator.service.ZalbeVelService;
import config.ConfigurationManager;
import app.licensing.BeaconStarter;

public final class LoadProfileOptionsBeacon {

	private static final String TAG = "LoadProfileOptionsBeacon";
	public final ZalbeVelService service;
	public final BeaconDoneCallback callback;
	public final Beacon beacon;
	public final ResponseReceiver receiver;
	public final ConfigurationManager configuration = ConfigurationManager.INSTANCE;
	/**
	 * Starts true and becomes false only after a successful reply has run finish; onError leaves
	 * it true.
	 */
	public boolean pending = true;

	public LoadProfileOptionsBeacon(ZalbeVelService service, LoadProfileOptions.OptionData option, ProfileOptionsCallback callback) {
		this.service = service;
		this.callback = callback;
		this.receiver = new ResponseReceiver();
		final Gson gson = new Gson();
		beacon = gson.fromJson(option.value, Beacon.class);
		logging.Logger2.debug(TAG, "beacon: LoadProfileOptionsBeacon(): " + beacon);

		stopBeaconService(service);

		// The stop broadcast goes out first and the start is delayed 555 ms. The no-argument
		// Handler binds to the calling thread's Looper, so the constructor must run on a thread
		// that has one.
		new Handler().postDelayed(new BeaconStarter(this, 0), 555);
	}

	/**
	 * Not guarded: unregisterReceiver throws IllegalArgumentException when the receiver is not
	 * registered, so this must run once per registration.
	 */
	public static void finish(LoadProfileOptionsBeacon loader) {
		LoggerService.logError(TAG, "beacon: onDone()");
		loader.service.unregisterReceiver(loader.receiver);
		LoadProfileOptions owner = ((ProfileOptionsCallback) loader.callback).owner;
		owner.processOptions(owner.listener);
	}

	public void onError(int error_msg_id) {
		// Unlike finish, onError tolerates a receiver that is not registered.
		try {
			service.unregisterReceiver(receiver);
		} catch (IllegalArgumentException ignored) {
		}
		String error_msg = configuration.getString2(error_msg_id);
		LoggerService.logError(TAG, "beacon: onError(): " + error_msg);
		// The owner's listener must be a SelectPphHolder, otherwise this cast throws
		// ClassCastException.
		SelectPphHolder holder = (SelectPphHolder) ((ProfileOptionsCallback) callback).owner.listener;
		SelectPPH pph = holder.pph;
		LoggerService.logVerbose("SelectPPH", "pph: LoadProfileOptions: onError(): false: ".concat(LoadProfileOptions.optionName(4)));
		pph.actionsToDo.add(new SelectPPH.PendingAction(SelectPPH.ACTIONS.SHOW_PROCESSES));
		String title = pph.layoutState.getString2(274);
		pph.service.postError(2, 0, error_msg, title);
	}

	public static void stopBeaconService(ZalbeVelService service) {
		LoggerService.logVerbose(TAG, "beacon: stopBeaconService()");
        Intent intent = new Intent("com.next.beacon.ACTION");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("action", 300);
        intent.putExtra("responseAction", "com.zalbevel.daltevio.beacon.RESPONSE");

        intent.putExtra("deviceType", "beacons");
        service.sendOrderedBroadcast(intent, null);
	}

	public interface BeaconDoneCallback {
	}

	public final class ResponseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			logging.Logger2.debug(TAG, "eml: onReceive(): " + intent.getAction());
			// Intents without an action or extras are ignored entirely, with no finish and no
			// error.
			if (intent.getAction() != null && intent.getExtras() != null) {
				// issue stays true unless a branch handled the reply, and then onError(273) runs.
				// For example, a RESPONSE that is not "started" and has status 1011 with boolean1
				// true ends in onError(273).
				boolean issue = true;
				if (intent.getAction().equals("com.zalbevel.daltevio.beacon.RESPONSE")) {
					String response = intent.getExtras().getString("response");
					if (response != null && response.equals("started")) {
						finish(LoadProfileOptionsBeacon.this);
						pending = false;
						issue = false;
					} else {
						String json = intent.getExtras().getString("responseJson", "{}");
						logging.Logger2.debug(TAG, "eml: onReceive(): json: " + json);
						try {
							final Gson gson = new Gson();
							ResponseClass responseClass = gson.fromJson(json, ResponseClass.class);
							// Besides an explicit "started" reply, status 1011 with boolean1 false
							// also counts as success.
							if (responseClass.status == 1011 && !responseClass.boolean1) {
								finish(LoadProfileOptionsBeacon.this);
								pending = false;
								issue = false;
							}
						} catch (Exception e) {
							LoggerService.logException(TAG, e);
						}
					}
				} else if (intent.getAction().equals("com.next.beacon.ACTION")) {
					onError(272);
					issue = false;
				}
				if (issue) {
					onError(273);
				}
			}
		}
	}
}
