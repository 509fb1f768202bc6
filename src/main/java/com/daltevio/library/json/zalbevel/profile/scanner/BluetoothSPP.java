package com.daltevio.library.json.zalbevel.profile.scanner;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Jackson key order. The last two entries, TerminatorWait then Terminators, are the reverse of the
 * field declaration order. Gson does not read this list, so its output can put Terminators first.
 */
@JsonPropertyOrder({ "On", "ForegroundModeOff", "Filter", "PIN", "UseDeviceMajor", "UnpairAll", "DiscoveryOn", "BarcodeType", "ShowUnpairBarcode", "ScannerType",
		"TerminatorWait", "Terminators" })
public class BluetoothSPP implements Serializable
{
	// Java serialization version, and changing it makes previously serialized instances fail to
	// load. Filter, PIN, BarcodeType and Terminators all start as empty strings rather than null,
	// so a default instance writes each of these keys with an empty value. ScannerType and
	// TerminatorWait start at 0, and a TerminatorWait of 0 means the post-amble is sent
	// immediately. Every flag starts false, so SPP is off and ForegroundModeOff does not disable
	// foreground mode until a profile sets it.
	private static final long serialVersionUID = -6073021732798023236L;

	/////////////////////////////////////////////////////////////////////////////////////////
	//
	//		PUBLIC FIELDS
	//
	/////////////////////////////////////////////////////////////////////////////////////////

	// ############# BluetoothSPP ET ###########################

	/** The json property */
	@JsonProperty("On")
	/** The gson property */
	@SerializedName("On")
	/** true enables Bluetooth connectivity, false disables it. **/
	public boolean on = false;

	/** The json property */
	@JsonProperty("ForegroundModeOff")
	/** The gson property */
	@SerializedName("ForegroundModeOff")
	/**
	 * If true, then disable Honeywells foreground mode. Note implementing a Bluetooth-SPP app without direct Bluetooth API calls to Honeywell components has
	 * high risk of trashing your device and/or the device you are connecting to. Foreground mode is recommended for most apps. otherwise leave paired devices
	 * alone.
	 **/
	public boolean foregroundModeOff = false;

	/** The json property */
	@JsonProperty("Filter")
	/** The gson property */
	@SerializedName("Filter")
	/** A string used for filtering Bluetooth barcode scanners when scanning. **/
	public String filter = "";

	/** The json property */
	@JsonProperty("PIN")
	/** The gson property */
	@SerializedName("PIN")
	/**
	 * -optional- Use four numeric PIN characters, for example if your PIN is 1234 then this value must be "1234".
	 * If this setting does not exist then use a PIN of "0000" by default.
	 **/
	public String pin = "";

	/** The json property */
	@JsonProperty("UseDeviceMajor")
	/** The gson property */
	@SerializedName("UseDeviceMajor")
	/** If true, only show devices that are of device major type compatible with SPP barcode scanners. **/
	public boolean useDeviceMajor;

	/** The json property */
	@JsonProperty("UnpairAll")
	/** The gson property */
	@SerializedName("UnpairAll")
	/** -optional- If true, then remove all paired keyboard devices, otherwise leave paired Bluetooth devices alone. **/
	public boolean unpairAll;

	/** The json property */
	@JsonProperty("DiscoveryOn")
	/** The gson property */
	@SerializedName("DiscoveryOn")
	/** If false, scanned barcodes are sent to the current SPP connected peer device only. If true, then scan data is sent to all known SPP device peers. **/
	public boolean discoveryOn;

	/** The json property */
	@JsonProperty("BarcodeType")
	/** The gson property */
	@SerializedName("BarcodeType")
	/**
	 * If empty, the user may provide PIN and the Bluetooth scanner will be device minor class COMPUTER.
	 * If PIN_CODE, then PIN code is provided and the scanner will be device minor class BARCODE_SCANNER and
	 * no pairing needed. This setting is usually enabled with INTERMEC branded scanners.
	 **/
	public String barcodeType = "";

	/** The json property */
	@JsonProperty("ShowUnpairBarcode")
	/** The gson property */
	@SerializedName("ShowUnpairBarcode")
	/** If true, then unpair barcode is presented whenever a BT_SPP does not have a corresponding radio connection. **/
	public boolean showUnpairBarcode;

	/** The json property */
	@JsonProperty("ScannerType")
	/** The gson property */
	@SerializedName("ScannerType")
	/** -optional- Build a cheat sheet of useful scanning barcodes with this number and display it. **/
	public int scannerType;

	/** The json property */
	@JsonProperty("Terminators")
	/** The gson property */
	@SerializedName("Terminators")
	/**
	 * The field accepts a comma separated list of values. If the keyword scanner is encountered, enable the scanner's terminator(s) using scanner SDK
	 * calls, if available. The following strings are recognized case insensitively with any white space in a field being ignored:
	 * carriageReturn, formFeed, lineFeed, tilde, null, carriageReturnLineFeed, and scanner.
	 * If any string is not recognised, telnext will log an error but otherwise ignores the unknown values.
	 * An error will not stop telnext from starting. The default value for this field is: scanner,carriageReturnLineFeed
	 **/
	public String terminators = "";

	/** The json property */
	@JsonProperty("TerminatorWait")
	/** The gson property */
	@SerializedName("TerminatorWait")
	/**
	 * -milliseconds, optional- The time before post-amble is sent to the other device. If it is unset or is equal to zero, then
	 * the post-amble is sent immediately.
	 **/
	public int terminatorWait;

	/////////////////////////////////////////////////////////////////////////////////////////
	//
	//		CONSTRUCTOR
	//
	/////////////////////////////////////////////////////////////////////////////////////////


	public BluetoothSPP()
	{

	}
}
