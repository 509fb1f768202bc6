/*
 * Holds the state of one process session for a profile: its hosts, display and font values, and
 * its main and widget keyboards. loadKeyboardConfig() fills keyboardConfig and
 * widgetKeyboardConfig from configured files or bundled assets and renumbers keyboard ids.
 * updateKeyboardSize() then derives keyboardSize and keyboardScale from keyboardConfig, so it must
 * run after a main keyboard was loaded. Host lookups scan hosts in list order.
 */
package config;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import logging.Logger2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.daltevio.library.json.zalbevel.process.ProcessMain;
import com.zalbevel.coreapi.ZalbeVelApi;
import com.zalbevel.emulator.R;
import com.zalbevel.emulator.configuration.Profile;
import com.zalbevel.emulator.custom_views.TerminalView;
import com.zalbevel.emulator.custom_views.keyboard.json.JsonGeneralSettings;
import com.zalbevel.emulator.custom_views.keyboard.json.JsonKeyboard;
import com.zalbevel.emulator.custom_views.keyboard.json.JsonMAIN;

import java.util.ArrayList;

import app.files.FileUtils;

public final class ProcessSession {

	/**
	 * The constructor enables the session and shows its terminal; readOnly starts false.
	 */
	public final static class Settings2 {
		public boolean enabled;
		public boolean readOnly;
		public String label;
		public boolean terminalVisible;
		public String lastVoiceCommand;
	}

	public final int sessionId;
	public final Profile profile;
	public String name;
	public String iconDir;
	public Drawable icon;

	public int fontSize;
	
	public int maxRows;

	public final Settings2 settings;
	
	/**
	 * List order decides which entry findHostById() and getConnectedHost() return when several
	 * match.
	 */
	public final ArrayList<HostConnection> hosts;

	public TerminalView.CellSize cellSize;

	public int screenHeight;
	
	public int screenWidth = 0;

	public int selectedHostId = -1;
	public String fontName = null;

	public boolean autoStart;
	public boolean passwordValidated;
	// the process's own settings as the selection screen reads them from the process config
	public int autoConnectHost = -1;
	public boolean usesVoice;
	public boolean usesTriggers;
	public boolean keyboardInLandscapeWide;
	public int customKeyboardSize;
	public boolean customKeyboardFixed;
	public boolean customKeyboardKeepOpen;
	public boolean tactileOn;
	public boolean tactileOnDrag;
	public boolean tactileOnRelease;

	/**
	 * Sixteen colors at indices 0x00 to 0x0f, where the second eight are lighter variants of the
	 * first eight. Each instance gets its own array.
	 */
	public int[] ansiPalette = { // 8bit color palette wrapper
		Color.rgb(0, 0, 0),			// 0x00 
		Color.rgb(255, 0, 0),		// 0x01 
		Color.rgb(0, 255, 0),		// 0x02 
		Color.rgb(255, 255, 0),		// 0x03 
		Color.rgb(50, 50, 255),		// 0x04 
		Color.rgb(255, 0, 255),		// 0x05 
		Color.rgb(0, 255, 255),		// 0x06 
		Color.rgb(204, 204, 204),	// 0x07

		Color.rgb(51, 51, 51),		// 0x08 
		Color.rgb(255, 128, 128),	// 0x09 
		Color.rgb(128, 255, 128),	// 0x0a 
		Color.rgb(255, 255, 128),	// 0x0b 
		Color.rgb(128, 128, 255),	// 0x0c 
		Color.rgb(255, 128, 255),	// 0x0d 
		Color.rgb(128, 255, 255),	// 0x0e 
		Color.rgb(255, 255, 255),	// 0x0f 
	};

	public boolean autoReconnect;
	public boolean keepAlive;

	public boolean showCursor;

	public float keyboardSize;
	public boolean keyboardVisible;
	public boolean virtualKeyboardEnabled;
	public String mainKeyboardPath; // path of the main keyboard file, null uses the default keyboard
	public String widgetKeyboardPath; // path of the widget keyboard file, null uses the default widget keyboard
	public boolean useVirtualKeyboard; // selects the side size instead of the bottom size for the keyboard scale
	public boolean landscapeKeyboard;
	public JsonMAIN keyboardConfig; // Holds the main keyboard content from json parsing
	public JsonMAIN widgetKeyboardConfig; // Holds the widget keyboard content from json parsing
	public boolean keyboardLoaded;
	public boolean keyboardChanged;
	public boolean keyboardEnabled;
	public int viewportRows;
	public int viewportColumns;
	/**
	 * Stored as a fraction by setKeyboardScale(), so 30 becomes 0.3; a value of 0 makes
	 * updateKeyboardSize() derive it.
	 */
	public float keyboardScale;
	public int keyboardType; // 0: 5250 keyboard, otherwise VT keyboard
	public int ibm5250Status;
	public boolean keyboardCustom;

	public boolean connected;

	/**
	 * keyboardScale starts at 0.3, not 0, so updateKeyboardSize() keeps it unless reset is passed.
	 */
	public ProcessSession(Profile p, int id) {
		this.sessionId = id;
		this.profile = p;
		this.name = "";
		this.iconDir = "";
		this.icon = null;
		this.hosts = new ArrayList<>();
		this.screenHeight = 0;
		this.screenWidth = 0;
		this.selectedHostId = -1;
		this.fontName = null;
		this.autoStart = false;
		this.autoReconnect = false;
		this.keepAlive = false;
		this.showCursor = false;
		this.keyboardSize = 0; // zero value calculates the default size from config
		this.keyboardVisible = true;
		this.virtualKeyboardEnabled = false;
		this.mainKeyboardPath = null;
		this.widgetKeyboardPath = null;
		this.useVirtualKeyboard = false;
		this.landscapeKeyboard = false;
		this.keyboardConfig = null;
		this.widgetKeyboardConfig = null;
		this.keyboardLoaded = false;
		this.keyboardChanged = false;
		this.keyboardEnabled = false;
		this.viewportRows = 0;
		this.viewportColumns = 0;
		this.keyboardScale = 0.3f;
		this.keyboardType = 1; // VT keyboard as default
		this.ibm5250Status = 0;
		this.keyboardCustom = false;

		this.settings = new Settings2();
		this.settings.enabled = true;
		this.settings.label = null;
		this.settings.terminalVisible = true;
	}
	
    public ProcessMain process;

    @Override
	public String toString() {
		// profile must not be null; the result looks like 4|2->Main.
		return profile.getId() + "|" + sessionId + "->" + name;
	}

	public HostConnection findHostById(int requestedId) {
		for (HostConnection hct : hosts) {
			if (hct.hostId == requestedId) {
				return hct;
			}
		}
		return null;
	}

	/**
	 * hasConnectedHost() below tests the same condition but returns only whether a match exists.
	 */
	public HostConnection getConnectedHost() {
		for (HostConnection hct : hosts) {
			if (hct.connected) {
				return hct;
			}
		}
		return null;
	}

	public boolean hasConnectedHost() {
		for (HostConnection hct : hosts) {
			if (hct.connected) {
				return true;
			}
		}
		return false;
	}


	// Numbers unnamed keyboards and replaces ids outside 1..50
	public static void normalizeKeyboardIds(JsonMAIN keyboard) {
		// A null keyboard or array is skipped. Both counters restart at 1 for each array and count
		// only the entries they change, so ids 0, 7, 99 become 1, 7, 2.
		if (keyboard != null) {
			for (JsonKeyboard[] jsonKeyboard : new JsonKeyboard[][]{ keyboard.standardKeyboards, keyboard.additionalKeyboards, keyboard.landscapeStandardKeyboards }) {
				if (jsonKeyboard != null) {
					int kid = 1;
					int uid = 1;
					for (JsonKeyboard key : jsonKeyboard) {
						if (key != null) {
							if (FileUtils.isNullOrEmpty(key.name)) {
								key.name = String.valueOf(kid++);
							}
							if (key.id < 1 || key.id > 50) {
								key.id = uid++;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns 3 when the default asset was used because no main path is set or force is true.
	 * Returns 0 when the main file was read, even if a parse error made the default replace it,
	 * and 1 when the main file could not be read and the default was used. Returns 2 when the
	 * default asset was missing or unparsable; keyboardConfig can then be null.
	 */
	public int loadKeyboardConfig(Context mainActivity, boolean force) {

		String defaultKeyboard = keyboardType == 0 ? "default_keyboard_5250.json" : "default_keyboard_VT.json";

		Gson gson = new GsonBuilder().create();
		String keyboardContent;
		// Cleared first, so a failed load never leaves the previous keyboard in place.
		keyboardConfig = null;

		int code = 0;

		// break main skips the custom-file path once the default has been tried, so both paths
		// reach normalizeKeyboardIds().
		main:
		{
			if (mainKeyboardPath == null || force) {
				keyboardContent = Logger2.readAsset(mainActivity, defaultKeyboard);
				if (keyboardContent != null) {
					try {
						keyboardConfig = gson.fromJson(keyboardContent, JsonMAIN.class);
						code = 3;
					} catch (Exception e) {
						e.printStackTrace();
						ZalbeVelApi.INSTANCE.logInfo("Process", "FATAL ERROR2, default keyboard config file could not be parsed: " + defaultKeyboard);
						code = 2;
					}
				} else {
					code = 2;
					ZalbeVelApi.INSTANCE.logInfo("Process", "Keyboard JSON configuration file not found: " + mainKeyboardPath);
				}
				break main;
			}

			code = 0;
			keyboardContent = Logger2.readFile(mainKeyboardPath);
			if (keyboardContent != null) {
				try {
					keyboardConfig = gson.fromJson(keyboardContent, JsonMAIN.class);
				} catch (Exception e) {
					ZalbeVelApi.INSTANCE.logInfo("Process", mainKeyboardPath + ": could not be parsed");
					e.printStackTrace();
				}
			} else {
				code = 1;
			}

			// Either an unreadable file or a parse error leaves keyboardConfig null, which falls
			// through to the bundled default.
			if (keyboardConfig == null) {
				keyboardContent = Logger2.readAsset(mainActivity, defaultKeyboard);
				if (keyboardContent != null) {
					try {
						keyboardConfig = gson.fromJson(keyboardContent, JsonMAIN.class);
					} catch (Exception e) {
						code = 2;

						ZalbeVelApi.INSTANCE.logInfo("Process", "FATAL ERROR2, default keyboard config file could not be parsed: " + defaultKeyboard);
						e.printStackTrace();
					}
				} else {
					code = 2;
				}
			}
		}
		normalizeKeyboardIds(keyboardConfig);

		String widgetPath = widgetKeyboardPath;

		if (!TextUtils.isEmpty(widgetPath)) {
			keyboardContent = Logger2.readFile(widgetPath);
			// Empty content is skipped here the same way as an unreadable file.
			if (!TextUtils.isEmpty(keyboardContent)) {
				try {
					widgetKeyboardConfig = gson.fromJson(keyboardContent, JsonMAIN.class);
					normalizeKeyboardIds(widgetKeyboardConfig);
				} catch (Exception e) {
					// Reset so the bundled widget keyboard below is tried instead.
					widgetKeyboardConfig = null;
					ZalbeVelApi.INSTANCE.logInfo("Process", widgetPath + ": could not be parsed");
					e.printStackTrace();
				}
			}
		}

		// widgetKeyboardConfig is not cleared at the start, so with no widget path a config from
		// an earlier call stays and the asset is not read again.
		if (widgetKeyboardConfig == null) {
			String defaultWidgetKeyboard = "default_keyboard_Widget.json";
			keyboardContent = Logger2.readAsset(mainActivity, defaultWidgetKeyboard);

			if (!TextUtils.isEmpty(keyboardContent)) {
				try {
					widgetKeyboardConfig = gson.fromJson(keyboardContent, JsonMAIN.class);
					normalizeKeyboardIds(widgetKeyboardConfig);
				} catch (Exception e) {
					e.printStackTrace();
					ZalbeVelApi.INSTANCE.logInfo("Process", "FATAL ERROR, default widget keyboard config file could not be parsed: " + defaultWidgetKeyboard);
				}
			} else {
				ZalbeVelApi.INSTANCE.logInfo("Process", "FATAL ERROR, Internal widget keyboard error");
			}
		}

		// The code reports only on the main keyboard; widget failures are logged but do not change
		// it.
		return code;
	}


	/**
	 * 0 stores 0, meaning not set, and 5..70 is read as a percentage, so 25 gives 0.25. Anything
	 * else, such as 3 or 80, logs an error and gives 0.3.
	 */
	public void setKeyboardScale(float scale) {
		if (scale == 0) {
			keyboardScale = 0;
		}
		else if (scale >= 5 && scale <= 70) {
			keyboardScale = scale / 100;
		} else {
			ZalbeVelApi.INSTANCE.logError("Process", "Keyboard size out of range, set to 30. : " + scale);
			keyboardScale = 0.3f;
		}
	}

	/**
	 * keyboardConfig must be non-null. reset clears both values so they are derived again from the
	 * config.
	 */
	public void updateKeyboardSize(boolean reset) {
		if (reset) {
			keyboardSize = 0;
			keyboardScale = 0;
		}
		JsonGeneralSettings GeneralSettings = keyboardConfig.settings;
		int zeroValue = 0;
		if (keyboardSize == 0) {	// if not set externally, get value from config
			int size = (GeneralSettings != null && GeneralSettings.settingsCustomKeyboard != null ? GeneralSettings.settingsCustomKeyboard.keyboardSize : zeroValue);
			// A size outside 5..70, including a missing one read as 0, gives 18.
			keyboardSize = (size >= 5 && size <= 70 ? size : 18);
		}
		// set keyboard scale if not set externally
		if (keyboardScale == 0) {
			// Uses the side size with a virtual keyboard and the bottom size otherwise. A missing
			// or non-positive value is replaced by 30, giving 0.3, and a value such as 3 also ends
			// at 0.3 through the out-of-range branch.
			int size = (useVirtualKeyboard
				? (GeneralSettings != null && GeneralSettings.settingsVirtualKeyboard != null ? GeneralSettings.settingsVirtualKeyboard.keyboardSideSize : zeroValue)
				: (GeneralSettings != null && GeneralSettings.settingsVirtualKeyboard != null ? GeneralSettings.settingsVirtualKeyboard.keyboardBottomSize : zeroValue));
			setKeyboardScale(size > 0 ? size : 30);
		}
	}


	
	/**
	 * Loads once and caches the drawable in icon, so later calls with another context return the
	 * same object. With the default empty iconDir the path is /_tnx_ico_process.png.
	 */
	public Drawable getIcon(Context context) {

		if (icon == null) {
			icon = FileUtils.loadDrawable(context, iconDir + "/" + "_tnx_ico_process.png", R.drawable._tnx_ico_process);
		}
		return icon;
	}


}
