/* Stand-in for the SDK scanner app (package com.zalbevel.barscanner), another program on a real device. */
package stubs.companion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Its StartServiceActivity asks the app for its scanner settings (hub message 1050 on the hubResponseAction it is
 * started with). It takes the app's hub messages on com.zalbevel.bar.scanner.action.JSON first (ordered: consumed, as
 * the app's own receiver reads one that reaches it as "no scanner app"): 50000 the settings, answered with 1040 (the
 * first reader the Sdk section turns on, else why not), 50030 scanning on, 50040 off, 50010 disconnect. A read goes,
 * while it is connected and scanning, to the emulator's response action as the app's scanner data (response 5).
 */
public final class BarScannerStandIn extends BroadcastReceiver {
	public static final String PACKAGE = "com.zalbevel.barscanner";
	private static final String JSON = "com.zalbevel.bar.scanner.action.JSON";
	private final Context context;
	/** Where its hub answers go (from the start request), and its reads (a COMMAND's responseAction). */
	private String hubAnswer, readAnswer = "com.zalbevel.emulator.action.RESPONSE";
	/** The reader its settings turned on, null while not connected. */
	private String reader;
	private boolean scanning;

	/** Registers itself for the app's hub messages, ahead of the app's own receiver, and its commands. */
	public BarScannerStandIn(Context context) {
		this.context = context.getApplicationContext();
		IntentFilter filter = new IntentFilter(JSON);
		filter.addAction("com.zalbevel.barscanner.action.COMMAND");
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
		this.context.registerReceiver(this, filter);
	}

	/** Its StartServiceActivity: it asks for the scanner settings where the request says. */
	public void launch(Intent request) {
		hubAnswer = request.getStringExtra("hubResponseAction");
		if (hubAnswer != null) hub(hubAnswer, "{\"action\":1050}");
	}

	/** A barcode read: to the app while a reader is connected and scanning is on. */
	public boolean read(String data) {
		if (reader == null || !scanning) return false;
		sendRead(context, readAnswer, data);
		return true;
	}

	/** A read as the emulator's receiver takes scanner data: responseType "scanner", response 5, data and length. */
	static void sendRead(Context context, String action, String data) {
		Intent read = new Intent(action).putExtra("responseType", "scanner").putExtra("response", 5)
			.putExtra("data", data).putExtra("length", data.length());
		new Handler(Looper.getMainLooper()).post(() -> context.sendBroadcast(read));
	}

	@Override
	public void onReceive(Context ctx, Intent request) {
		if (!JSON.equals(request.getAction())) {
			if (request.hasExtra("responseAction")) readAnswer = request.getStringExtra("responseAction");
			if (request.getIntExtra("action", -1) == 6) scanning = request.getBooleanExtra("data", false);
			return;
		}
		abortBroadcast();
		// the app may send two in a row, which Robolectric hands one pending result: it is finished once, here
		PendingResult pending = goAsync();
		if (pending != null) pending.finish();
		try {
			JSONObject msg = new JSONObject(request.getStringExtra("hubJsonMsg"));
			switch (msg.getInt("action")) {
				case 50000: connect(new JSONObject(msg.getString("data1")), msg.optString("responseAction", hubAnswer)); break;
				case 50030: scanning = true; break;
				case 50040: scanning = false; break;
				case 50010: reader = null; scanning = false; break;
				default: break;   // beeps (50050): nothing to answer
			}
		} catch (Exception e) {
			System.err.println("SDK scanner stand-in: no answer to " + request.getExtras() + ": " + e);
		}
	}

	/** Connects the first reader the settings turn on and says which (1040), or why none (1040, boolean1 false). */
	private void connect(JSONObject settings, String answer) throws Exception {
		JSONObject sdk = settings.optJSONObject("Sdk");
		JSONArray readers = sdk != null && sdk.optBoolean("On") ? sdk.optJSONArray("Readers") : null;
		reader = null;
		for (int i = 0; readers != null && i < readers.length() && reader == null; i++) {
			JSONObject r = readers.getJSONObject(i);
			if (r.optBoolean("On")) reader = r.optString("FriendlyName", r.optString("Name"));
		}
		JSONObject status = new JSONObject().put("action", 1040).put("boolean1", reader != null);
		hub(answer, (reader != null ? status.put("data1", reader).put("data2", "connected") : status.put("data1", "no reader on")).toString());
	}

	private void hub(String action, String msg) {
		Intent answer = new Intent(action).putExtra("hubJsonMsg", msg);
		new Handler(Looper.getMainLooper()).post(() -> context.sendBroadcast(answer));
	}
}
