package app.feedback;

import android.text.TextUtils;

import app.files.FileUtils;

import callbacks.CalibrateCallback;

import logging.Logger2;

import com.google.gson.Gson;
import com.daltevio.library.json.zalbevel.process.emulation.EmulationCommonScannerBeep;
import com.obvitro.common.LoggerService;
import com.zalbevel.coreapi.ZalbeVelApi;
import com.zalbevel.emulator.configuration.Profile;
import com.zalbevel.emulator.service.ZalbeVelService;
import com.zalbevel.emulator.service.lua_intent.json.ReceiverIntentMain;
import com.zalbevel.emulator.service.lua_intent.json.SendIntentMain;

import config.ConfigurationManager;
import config.HostConnection;

import js.intent.JsIntentHandler;

import java.util.ArrayList;

public final class ProfileEventManager {

	public final ZalbeVelService service;
	public final ConfigurationManager settings;
	public final ZalbeVelApi api;
	public boolean syncMode;
	public JsIntentHandler connection;
	public final JsIntentHandler.ReceivedDataListener dataListener;
	public final FileCallbacks fileCallback;


	public ProfileEventManager(ZalbeVelService service)
	{
		super();
		this.dataListener = new JsIntentHandler.ReceivedDataListener() {
			@Override
			public final void onReceivedData(String name, String data)
			{
				Logger2.P("ProfileEventManager", "events: onReceivedData(): #1: " + name + ": " + data);
                Logger2.P("ProfileEventManager", "events: onReceivedData(): #2: before result...: syncMode? " + ProfileEventManager.this.syncMode);
				if (ProfileEventManager.this.syncMode) {
					ProfileEventManager.this.api.intentSyncResult(data);
					ProfileEventManager.this.syncMode = false;
				} else {
					ProfileEventManager.this.api.sendOnBroadcastReceived(name, data);
				}

                Logger2.P("ProfileEventManager", "events: onReceivedData(): #3: after result...");
			}
		};
		this.fileCallback = new FileCallbacks(this);
		this.service = service;
		this.settings = ConfigurationManager.INSTANCE;
		this.api = ZalbeVelApi.INSTANCE;
		this.connection = null;
		this.syncMode = false;
	}

	public final Object parseIntent(String jsonData, boolean forJSIntent)
	{
		Logger2.D("ProfileEventManager", "events: checkJavaScriptHandler(): " + forJSIntent);
		if (this.connection == null) {
			this.connection = new JsIntentHandler(this.service, false);
			this.connection.dataListener = this.dataListener;
		}
		try {
			if (forJSIntent) {
				return new Gson().fromJson(jsonData, SendIntentMain.class);
			} else {
				return new Gson().fromJson(jsonData, ReceiverIntentMain.class);
			}
		} catch (Exception e) {
			LoggerService.logException("ProfileEventManager", e);
			return null;
		}
	}

	/**
	 * Gets the first look at each engine profile event and answers whether it handled it: 3 is a
	 * print job (processId carries the print method, str1 the file), 15 a request to disconnect
	 * the process's host, 16 to 19 a script's intent request with its JSON in str1 (16 send and
	 * wait for the answer, 17 send, 18 register a receiver, 19 unregister the action str1), 20 a
	 * voice process asking for the calibration of the vocal engine that str1 names (to the
	 * calibrator the process list set for the load). Every other event is left to the service.
	 */
	public final boolean onProfileEvent(int processId, int event, int param1, int param2, String str1, String str2)
	{
		switch (event) {
			case 3: {
				Profile profile = this.service.profile;
				if (profile == null) {
					return false;
				}
				Logger2.P("ProfileEventManager", "events: print job " + param1 + ": " + str1);
				this.service.printerHandler.sendRetryPrint(profile, str1, null, profile.getPrinterType());
				return true;
			}
			case 20: {
				CalibrateCallback calibrator = this.service.calibrator;
				if (calibrator == null) {
					return false;
				}
				calibrator.onCalibrateRequested(str1);
				return true;
			}
			case 15: {
				ArrayList<HostConnection> connections = this.service.connections;
				if (connections != null) {
					for (HostConnection host : new ArrayList<>(connections)) {
						if (host.sessionId == processId) {
							this.service.disconnectHost(host, true);
						}
					}
				}
				return true;
			}
			case 16: {
				SendIntentMain send = (SendIntentMain) parseIntent(str1, true);
				// the answer the engine waits for comes through the data listener
				this.syncMode = send != null && send.timeout > 0;
				if (send == null || !this.connection.syncSendIntent2(send)) {
					this.syncMode = false;
					this.api.intentSyncResult(null);
				}
				return true;
			}
			case 17: {
				SendIntentMain send = (SendIntentMain) parseIntent(str1, true);
				if (send != null) this.connection.asyncSendIntent2(send);
				return true;
			}
			case 18: {
				ReceiverIntentMain receiver = (ReceiverIntentMain) parseIntent(str1, false);
				if (receiver != null) this.connection.registerReceiver2(receiver);
				return true;
			}
			case 19:
				parseIntent(null, false);
				this.connection.unregisterReceiver2(str1);
				return true;
			default:
				return false;
		}
	}

	/**
	 * The service is closing: the receivers scripts registered are dropped.
	 */
	public final void onCloseDown()
	{
		if (this.connection != null) {
			this.connection.unregisterReceiver2("all");
			this.connection = null;
		}
		this.syncMode = false;
	}

	public static EmulationCommonScannerBeep findBeepByName(String beepName, EmulationCommonScannerBeep[] commonScannerBeepList)
	{
		EmulationCommonScannerBeep beep;
		if (commonScannerBeepList != null && !FileUtils.isNullOrEmpty(beepName)) {
			for (EmulationCommonScannerBeep entry: commonScannerBeepList) {
				if (!TextUtils.isEmpty(entry.name) && entry.name.equals(beepName)) {
					beep = entry;
					return beep;
				}
			}
		}
		beep = null;
		return beep;
	}
}
