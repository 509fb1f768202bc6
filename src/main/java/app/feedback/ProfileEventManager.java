package app.feedback;

import android.text.TextUtils;

import app.files.FileUtils;

import logging.Logger2;

import com.google.gson.Gson;
import com.daltevio.library.json.zalbevel.process.emulation.EmulationCommonScannerBeep;
import com.obvitro.common.LoggerService;
import com.zalbevel.coreapi.ZalbeVelApi;
import com.zalbevel.emulator.service.ZalbeVelService;
import com.zalbevel.emulator.service.lua_intent.json.ReceiverIntentMain;
import com.zalbevel.emulator.service.lua_intent.json.SendIntentMain;

import config.ConfigurationManager;

import js.intent.JsIntentHandler;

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
