/* Stand-in for the Bluetooth pairing app (package com.zalbevel.bluetooth_pairing), another program on a real device. */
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
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Takes the app's COMMAND broadcasts first (an ordered one is consumed: the app's own receiver hears only the
 * requests nobody answered) and answers on the request's responseAction with a responseJson, as the app's printer
 * and scanner receivers read it. It pairs the printer or SPP scanner the request describes (its MAC, else its name
 * filter) and prints a job's file or text to its printer: the file "bluetooth_pairing/printer.txt" of the storage.
 * A job whose file can't be read is answered with a printer error. The paired SPP scanner's reads go where its
 * pairing was answered, as the app's scanner data (responseType "scanner", response 5), which the app's service hands
 * to the host (its status-1009 form reaches only the scanner test and registration screens).
 */
public final class BluetoothPairingStandIn extends BroadcastReceiver {
	public static final String PACKAGE = "com.zalbevel.bluetooth_pairing";
	private final Context context;
	/** The printer paired last (its name and address), null until a connect request. */
	private String[] printer;
	/** Where the paired SPP scanner's reads go: the responseAction of its pairing request, null until one. */
	private String scannerAnswer;

	/** Registers itself for the app's commands, ahead of the app's own receiver. */
	public BluetoothPairingStandIn(Context context) {
		this.context = context.getApplicationContext();
		IntentFilter filter = new IntentFilter("com.zalbevel.bt_pairing.action.COMMAND");
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
		this.context.registerReceiver(this, filter);
	}

	/** The printer's paper: what it was asked to print. */
	public static File paper() {
		return new File(Environment.getExternalStorageDirectory(), "bluetooth_pairing/printer.txt");
	}

	@Override
	public void onReceive(Context ctx, Intent request) {
		if (isOrderedBroadcast()) abortBroadcast();
		String deviceType = request.getStringExtra("deviceType");
		String responseAction = request.getStringExtra("responseAction");
		int action = request.getIntExtra("action", -1);
		if (responseAction == null || deviceType == null) return;
		try {
			JSONObject json = request.hasExtra("json") ? new JSONObject(request.getStringExtra("json")) : new JSONObject();
			if (deviceType.equals("printers")) {
				if (action == 100 || action == 1) {
					JSONObject bt = json.optJSONObject("Bluetooth");
					printer = device(bt != null ? bt.optString("AutoConnectMAC", null) : null,
						bt != null ? bt.optString("Filter", null) : request.getStringExtra("filter"), "Printer");
					answer(responseAction, status("printers", 1000).put("boolean1", true).put("data1", printer[0]).put("data2", printer[1]));
				} else if (action == 101 || action == 2) {
					answer(responseAction, print(json.optString("emlPrintFile", request.getStringExtra("printFile")), json.optString("emlPrintText", null)));
				}
			} else if (deviceType.equals("scanners") && (action == 100 || action == 1)) {
				JSONObject spp = json.optJSONObject("Scanner") != null ? json.getJSONObject("Scanner").optJSONObject("BluetoothSPP") : null;
				String[] scanner = device(null, spp != null ? spp.optString("Filter", null) : request.getStringExtra("filter"), "Scanner");
				scannerAnswer = responseAction;
				answer(responseAction, status("scanners", 1000).put("boolean1", true).put("data1", scanner[0]).put("data2", scanner[1]));
			}
		} catch (Exception e) {
			System.err.println("pairing stand-in: no answer to " + request.getExtras() + ": " + e);   // as a request it can't read
		}
	}

	/** A read of the paired SPP scanner, sent as the app's scanner data where its pairing was answered. */
	public boolean read(String data) {
		if (scannerAnswer == null) return false;
		BarScannerStandIn.sendRead(context, scannerAnswer, data);
		return true;
	}

	/** A job's file, else its text, goes on the paper: 1008 with its length, or a printer error (1001) saying why not. */
	private JSONObject print(String file, String text) throws Exception {
		String data = text;
		if (file != null) {
			try {
				data = new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
			} catch (IOException e) {
				return status("printers", 1001).put("freeText", "cannot read " + file);
			}
		}
		if (data == null) return status("printers", 1001).put("freeText", "nothing to print");
		if (printer == null) return status("printers", 1006);
		File paper = paper();
		paper.getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(paper, true)) {
			out.write("--- " + printer[0] + ": " + (file != null ? new File(file).getName() : "text") + "\n" + data + (data.endsWith("\n") ? "" : "\n"));
		}
		return status("printers", 1008).put("int1", data.length()).put("data1", "printed on " + printer[0]);
	}

	/** The device to pair, its name and address: the one with the MAC the request gives, else one its name filter finds. */
	private static String[] device(String mac, String filter, String kind) {
		String name = filter == null || filter.isEmpty() ? kind : filter;
		int h = name.hashCode();
		String address = mac != null && !mac.isEmpty() ? mac
			: String.format("00:11:%02X:%02X:%02X:%02X", h >>> 24, (h >> 16) & 255, (h >> 8) & 255, h & 255);
		return new String[] { name, address };
	}

	private static JSONObject status(String deviceType, int status) throws Exception {
		return new JSONObject().put("deviceType", deviceType).put("status", status);
	}

	private void answer(String action, JSONObject response) {
		Intent answer = new Intent(action).putExtra("responseJson", response.toString());
		new Handler(Looper.getMainLooper()).post(() -> context.sendBroadcast(answer));
	}
}
