/* Stand-in for the vocal engine app (package com.voixtreme.vocalengine), another program on a real device. */
package stubs.companion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The engine's calibration screen, started with its launch intent, calibrates at once and reports on the request's
 * responseAction (status 0, asrstate true). Its COMMAND broadcasts: 8 (alive?) is answered with whether it is
 * calibrated, 2 (finalize) forgets the calibration. Its current settings (ordered query) come from the voice
 * configuration the app copied to the storage's voixtreme/ folder (_vxt_settings.json), when there is one.
 */
public final class VocalEngineStandIn extends BroadcastReceiver {
	public static final String PACKAGE = "com.voixtreme.vocalengine";
	private static final String QUERY = "com.voixtreme.engine.query.CURRENT_SETTINGS";
	private final Context context;
	private boolean calibrated;

	/** Registers itself for the app's commands and settings queries. */
	public VocalEngineStandIn(Context context) {
		this.context = context.getApplicationContext();
		IntentFilter filter = new IntentFilter("com.voixtreme.vocalengine.COMMAND");
		filter.addAction(QUERY);
		this.context.registerReceiver(this, filter);
	}

	/** The engine's launcher activity: its calibration, answered where the request says. */
	public void launch(Intent request) {
		String responseAction = request.getStringExtra("responseAction");
		if (responseAction == null) return;
		calibrated = true;
		answer(new Intent(responseAction).putExtra("status", 0).putExtra("asrstate", true));
	}

	@Override
	public void onReceive(Context ctx, Intent request) {
		if (QUERY.equals(request.getAction())) {
			File file = new File(Environment.getExternalStorageDirectory(), "voixtreme/_vxt_settings.json");
			try {
				JSONObject settings = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
				String extra = "com.voixtreme.engine.extra.";
				answer(new Intent("com.voixtreme.engine.query.response.CURRENT_SETTINGS")
					.putExtra(extra + "INPUT_TYPE", settings.optString("InputType"))
					.putExtra(extra + "CURRENT_VOICE", settings.optString("Voice"))
					.putExtra(extra + "CURRENT_LANGUAGE", settings.optString("Language")));
			} catch (Exception e) {
				System.err.println("vocal engine stand-in: no settings in " + file + ": " + e);
			}
			return;
		}
		int action = request.getIntExtra("action", -1);
		String responseAction = request.getStringExtra("responseAction");
		if (action == 2) calibrated = false;
		else if (action == 8 && responseAction != null)
			answer(new Intent(responseAction).putExtra("action", 8).putExtra("data", calibrated).putExtra("status", false));
	}

	private void answer(Intent answer) {
		new Handler(Looper.getMainLooper()).post(() -> context.sendBroadcast(answer));
	}
}
