/* Stand-in for the device-manager companion app (package com.daltevio.hcm), another program on a real device. */
package stubs.companion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import fr.daltevio.libraries.licensing.LicenseChecker;

/**
 * Takes the app's ordered DATA_REQUEST broadcast first and consumes it, as the device manager does (the app's own
 * receiver hears the request only when no manager took it, and then asks for OEM data instead), and answers: the
 * device's serial number, no MAC addresses it may read, and the licensing server URL it was given. Its licence checks
 * for add-ons (the voice licence) are all refused.
 */
public final class DeviceManagerStandIn extends BroadcastReceiver {
	private static final String EXTRA = "com.daltevio.hcm.extra.data_request.";
	private static final String LICENSE = "com.daltevio.hcm.license.ACTION";
	private final String licenseUrl;

	private DeviceManagerStandIn(String licenseUrl) {
		this.licenseUrl = licenseUrl;
	}

	public static void register(Context context, String licenseUrl) {
		IntentFilter filter = new IntentFilter("com.daltevio.hcm.DATA_REQUEST");
		filter.addAction(LICENSE);
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
		context.registerReceiver(new DeviceManagerStandIn(licenseUrl), filter);
	}

	@Override
	public void onReceive(Context context, Intent request) {
		if (LICENSE.equals(request.getAction())) {
			try {
				Intent refusal = new Intent(new JSONObject(request.getStringExtra("json")).getString("returnAddress"));
				refusal.putExtra(LicenseChecker.EXTRA_PARAM1, "fail");
				new Handler(Looper.getMainLooper()).post(() -> context.sendBroadcast(refusal));
			} catch (Exception e) {
				System.err.println("device-manager stand-in: no answer to " + request.getExtras() + ": " + e);
			}
			return;
		}
		abortBroadcast();
		Intent answer = new Intent("com.daltevio.hcm.response.DATA_REQUEST");
		answer.putExtra("controller", request.getLongExtra("controller", -1));
		if (request.getBooleanExtra(EXTRA + "ALL_SYSTEM", false)) {
			answer.putExtra(EXTRA + "system.SERIAL", Build.getSerial());
		}
		if (request.getBooleanExtra(EXTRA + "ALL_LICENSE", false)) {
			answer.putExtra(EXTRA + "LICENSE_URL", licenseUrl);
		}
		new Handler(Looper.getMainLooper()).post(() -> context.sendBroadcast(answer));
	}
}
