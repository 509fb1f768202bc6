package com.daltevio.library.json.zalbevel.profile.scanner;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Jackson key order. Indicators is declared second but listed fifth here, and Gson does not read
 * this list, so the two libraries can order keys differently.
 */
@JsonPropertyOrder({ "Orientation", "TaskBar", "CommandBar", "CommandBarSize", "Indicators", "MsgOnError" })
public class ProfileUserInterface implements Serializable
{
	// Java serialization version. Orientation is a plain string defaulting to PORTRAIT, so values
	// outside the listed set are not rejected when read. CommandBar is the only flag that starts
	// true, while TaskBar and MsgOnError start false and CommandBarSize starts at 0.
	private static final long serialVersionUID = 8854950175501742822L;

	/////////////////////////////////////////////////////////////////////////////////////////
	//
	//		PUBLIC FIELDS
	//
	/////////////////////////////////////////////////////////////////////////////////////////

	// ############# UserInterface ###########################

	/** The json property */
	@JsonProperty("Orientation")
	/** The gson property */
	@SerializedName("Orientation")
	/**
	 * telnext home screen Orientation setting, one of: UNSPECIFIED, LANDSCAPE, PORTRAIT, SENSOR_LANDSCAPE, SENSOR_PORTRAIT, REVERSE_LANDSCAPE,
	 * REVERSE_PORTRAIT, USER, FULL_SENSOR.
	 **/
	public String orientation = "PORTRAIT";

	/** The json property */
	@JsonProperty("Indicators")
	/** The gson property */
	@SerializedName("Indicators")
	/**
	 * -optional. If omitted, then display the default values for the native interface indicators.
	 * If the Indicators object is present, then set whether to display status icon in task-bar, possible icons are:
	 * BatteryLevel Battery level indicator, one of: ENABLED, DISABLED or FORCE_ENABLED, default is ENABLED
	 * WiFiSignal WiFi signal indicator, one of: ENABLED, DISABLED or FORCE_ENABLED, default is DISABLED
	 * GPRSSignal GPRS (Mobile) data connectivity indicator, one of: ENABLED, DISABLED or FORCE_ENABLED, default is DISABLED.For CDMA devices this indicator is
	 * just binary, for GSM devices this icon toggles between "g" like and "G" like,
	 * depending on the GPRS connectivity level available.
	 * MultiSession Multi-session indicator, one of: ENABLED, DISABLED or FORCE_ENABLED, default is DISABLED. Multi-callers can be running on multiple remote
	 * devices.
	 * COMPort If true, then tray icons may be seen by the user for terminal emulator sessions that are running.
	 * BTHeadset Tray icon for Bluetooth connectivity is enabled for HHPs that is a Headset driven
	 * BTScannerSPP Tray icon for Bluetooth connectivity is enabled for SPP barcode scanner
	 * Keyboard Show a simple keyboard-like icon whenever a keyboard is either attached to the device, or has been paired to the device as a Bluetooth HID
	 **/
	public ProfileIndicators indicators;

	/** The json property */
	@JsonProperty("TaskBar")
	/** The gson property */
	@SerializedName("TaskBar")
	/** -optional, default false- Controls whether or not to show the native task-bar. **/
	public boolean taskBar = false;

	/** The json property */
	@JsonProperty("CommandBar")
	/** The gson property */
	@SerializedName("CommandBar")
	/** -optional, default true- Controls whether or not to show the native command-bar **/
	public boolean commandBar = true;

	/** The json property */
	@JsonProperty("CommandBarSize")
	/** The gson property */
	@SerializedName("CommandBarSize")
	/** -optional, default 0- Sets the height of the native command-bar **/
	public int commandBarSize = 0;

	/** The json property */
	@JsonProperty("MsgOnError")
	/** The gson property */
	@SerializedName("MsgOnError")
	/** -optional, default false- Controls whether to display a Toast msg with the gen1 Exception whenever one occurs. **/
	public boolean msgOnError = false;

	/////////////////////////////////////////////////////////////////////////////////////////
	//
	//		CONSTRUCTOR
	//
	/////////////////////////////////////////////////////////////////////////////////////////


	public ProfileUserInterface()
	{

		// Creating the indicators here gives a default interface the indicator defaults,
		// BatteryLevel ENABLED and the rest DISABLED, instead of null. An explicit JSON null for
		// Indicators replaces it with null.
		indicators = new ProfileIndicators();
	}

}
