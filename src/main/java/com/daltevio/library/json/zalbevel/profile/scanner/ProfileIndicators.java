package com.daltevio.library.json.zalbevel.profile.scanner;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Jackson key order, and it matches the field declaration order below.
 */
@JsonPropertyOrder({ "BatteryLevel", "WiFiSignal", "GPRSSignal", "MultiSession", "COMPort", "BTHeadset", "BTScannerSPP", "Keyboard" })
public class ProfileIndicators implements Serializable
{
	// Java serialization version, and changing it makes previously serialized indicator settings
	// fail to load. The four signal indicators are plain strings, not enums, so any text,
	// including a misspelling of ENABLED, DISABLED or FORCE_ENABLED, is read without error and
	// kept as it is. BatteryLevel starts as ENABLED and the other three as DISABLED. The four icon
	// flags start false, so only BatteryLevel begins enabled.
	private static final long serialVersionUID = -7939861672666894977L;

	/////////////////////////////////////////////////////////////////////////////////////////
	//
	//		PUBLIC FIELDS
	//
	/////////////////////////////////////////////////////////////////////////////////////////

	// ############# UserInterface ###########################

	/** The json property */
	@JsonProperty("BatteryLevel")
	/** The gson property */
	@SerializedName("BatteryLevel")
	/**
	 * Battery level indicator, one of: ENABLED, DISABLED or FORCE_ENABLED, default is ENABLED
	 **/
	public String batteryLevel = "ENABLED";

	/** The json property */
	@JsonProperty("WiFiSignal")
	/** The gson property */
	@SerializedName("WiFiSignal")
	/**
	 * WiFi signal indicator, one of: ENABLED, DISABLED or FORCE_ENABLED, default is DISABLED
	 **/
	public String wiFiSignal = "DISABLED";

	/** The json property */
	@JsonProperty("GPRSSignal")
	/** The gson property */
	@SerializedName("GPRSSignal")
	/**
	 * -not all Android devices have GPRS or CDMA-
	 * GPRS (Mobile) data connectivity indicator, one of: ENABLED, DISABLED or FORCE_ENABLED, default is DISABLED.
	 * For CDMA devices this indicator is just binary, for GSM devices this icon toggles between "g" like and "G" like,
	 * depending on the GPRS connectivity level available.
	 **/
	public String gprsSignal = "DISABLED";

	/** The json property */
	@JsonProperty("MultiSession")
	/** The gson property */
	@SerializedName("MultiSession")
	/**
	 * -optional- If native field setting is enabled, then display a multi arrow if relevant for next step in sequence.
	 * Multi-session indicator, one of: ENABLED, DISABLED or FORCE_ENABLED, default is DISABLED. Multi-callers can be running on multiple remote devices.
	 * If you enable this indicator then telnext displays an icon at the upper right-hand corner of the display when at home screen level.
	 **/
	public String multiSession = "DISABLED";

	/** The json property */
	@JsonProperty("COMPort")
	/** The gson property */
	@SerializedName("COMPort")
	/** -optional- If true, then tray icons may be seen by the user for terminal emulator sessions that are running. **/
	public boolean comPort = false;

	/** The json property */
	@JsonProperty("BTHeadset")
	/** The gson property */
	@SerializedName("BTHeadset")
	/** -optional- Tray icon for Bluetooth connectivity is enabled for HHPs that is a Headset driven **/
	public boolean btHeadset = false;

	/** The json property */
	@JsonProperty("BTScannerSPP")
	/** The gson property */
	@SerializedName("BTScannerSPP")
	/** -optional- Tray icon for Bluetooth connectivity is enabled for SPP barcode scanner **/
	public boolean btScannerSPP = false;

	/** The json property */
	@JsonProperty("Keyboard")
	/** The gson property */
	@SerializedName("Keyboard")
	/** -optional- Show a simple keyboard-like icon whenever a keyboard is either attached to the device, or has been paired to the device as a Bluetooth HID **/
	public boolean keyboard = false;

	/////////////////////////////////////////////////////////////////////////////////////////
	//
	//		CONSTRUCTOR
	//
	/////////////////////////////////////////////////////////////////////////////////////////


	public ProfileIndicators()
	{

	}

}
