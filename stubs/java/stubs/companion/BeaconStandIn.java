/* Stand-in for the beacon app (package com.next.beacon), another program on a real device. */
package stubs.companion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Its StartServiceActivity starts the beacon service with the configuration the request carries and answers on the
 * request's responseAction with its status, a responseJson of status 1011: boolean1 false when the service runs,
 * true when the configuration names no beacon UUID to look for. It takes the app's ordered ACTION broadcasts (300:
 * stop the service) first, so the app's own receiver hears none.
 */
public final class BeaconStandIn extends BroadcastReceiver {
	public static final String PACKAGE = "com.next.beacon";
	private final Context context;

	/** Registers itself for the app's requests, ahead of the app's own receiver. */
	public BeaconStandIn(Context context) {
		this.context = context.getApplicationContext();
		IntentFilter filter = new IntentFilter("com.next.beacon.ACTION");
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
		this.context.registerReceiver(this, filter);
	}

	/** StartServiceActivity. */
	public void launch(Intent request) {
		String responseAction = request.getStringExtra("responseAction");
		if (responseAction == null) return;
		try {
			JSONObject config = new JSONObject(request.getStringExtra("json"));
			String uuid = config.optString("BeaconUUID");
			String status = new JSONObject().put("deviceType", "beacons").put("status", 1011)
				.put("boolean1", uuid.isEmpty()).put("data1", uuid).toString();
			Intent answer = new Intent(responseAction).putExtra("responseJson", status);
			new Handler(Looper.getMainLooper()).post(() -> context.sendBroadcast(answer));
		} catch (Exception e) {
			System.err.println("beacon stand-in: no answer to " + request.getExtras() + ": " + e);
		}
	}

	@Override
	public void onReceive(Context ctx, Intent request) {
		if (isOrderedBroadcast()) abortBroadcast();
	}
}
