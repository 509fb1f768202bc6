package com.daltevio.library.json.zalbevel.profile.printer;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/*
 * {
 * "On": false,
 * "PrintScreenKey": null,
 * "AskPrintAgain": false,
 * "Delay": 0,
 * "ConnectionType": "BY_SERIAL",
 * "WiFi": {},
 * "Bluetooth": {},
 * "Serial": {},
 * "Formatting": {},
 * "USB": {}
 * }
 */

@JsonPropertyOrder({ "On", "PrintScreenKey", "AskPrintAgain", "Delay", "ConnectionType","WiFi", "Bluetooth", "Serial", "Formatting", "USB" })
public class PrinterMain implements Serializable
{
	// Java serialization version. The nested settings types are Serializable as well, which this
	// class needs because it holds them in non-transient fields; a non-serializable member would
	// make serialization throw.
	private static final long serialVersionUID = 3018553188556449786L;

	/////////////////////////////////////////////////////////////////////////////////////////
	//
	//		PUBLIC FIELDS
	//
	/////////////////////////////////////////////////////////////////////////////////////////

	// ############# Printer ###########################

	/**
	 * The json property
	 *
	 * @see JsonProperty
	 */
	/** The gson property */
	@JsonProperty("On")
	@SerializedName("On")
	/** -optional- If true, then Honeywell will enable the Printer settings. **/
	public boolean on;

	/** The json property */
	@JsonProperty("PrintScreenKey")
	/** The gson property */
	@SerializedName("PrintScreenKey")
	/** -optional- String representing print screen key, null disables key. **/
	public String printScreenKey;

	/** The json property */
	@JsonProperty("ConnectionType")
	/** The gson property */
	@SerializedName("ConnectionType")
	/**
	 * BY_WIFI BY_BLUETOOTH_ET BY_SERIAL BY_USB -optional- Type of connection to use **/
	public String connectionType;

	/** The json property */
	@JsonProperty("Delay")
	/** The gson property */
	@SerializedName("Delay")
	/** -optional- delay time when printing [s] **/
	public int delay;

	/** The json property */
	@JsonProperty("AskPrintAgain")
	/** The gson property */
	@SerializedName("AskPrintAgain")
	/** -optional- Ask a question if the print request should be confirmed. **/
	public boolean askPrintAgain;

	/**
	 * The json property
	 *
	 * @see PrinterBluetooth
	 */
	/** The gson property */
	@JsonProperty("Bluetooth")
	@SerializedName("Bluetooth")
	/** Contains all Bluetooth ET settings. **/
	public PrinterBluetooth printerBluetooth;

	/**
	 * The json property
	 *
	 * @see PrinterUSB
	 */
	/** The gson property */
	@JsonProperty("USB")
	@SerializedName("USB")
	/** Contains all USB settings. **/
	public PrinterUSB printerUSB;

	/**
	 * The json property
	 *
	 * @see PrinterWifi
	 */
	/** The gson property */
	@JsonProperty("WiFi")
	@SerializedName("WiFi")
	/** Contains all WiFi settings. **/
	public PrinterWifi printerWifi;

	/**
	 * The json property
	 *
	 * @see PrinterSerial
	 */
	/** The gson property */
	@JsonProperty("Serial")
	@SerializedName("Serial")
	/** Contains all Serial settings. **/
	public PrinterSerial printerSerial;

	/**
	 * The json property
	 *
	 * @see PrinterFormatting
	 */
	/** The gson property */
	@JsonProperty("Formatting")
	@SerializedName("Formatting")
	/** -optional- Allows default formatting, and printing images to be used with Bluetooth ET. **/
	public PrinterFormatting printerFormatting;

	// Added for EML

	/** Ignored by json */
	@JsonIgnore
	/** -optional- Input file for forcing a print file data. **/
	public String emlPrintFile;

	/** Ignored by json */
	@JsonIgnore
	/** -optional- Input text for forcing a text print. **/
	public String emlPrintText;

	/** Ignored by json */
	@JsonIgnore
	/** true, if eml should reply the data with the camera scanner (EML) **/
	public boolean emlCameraScanner;

	/////////////////////////////////////////////////////////////////////////////////////////
	//
	//		CONSTRUCTOR
	//
	/////////////////////////////////////////////////////////////////////////////////////////


	public PrinterMain(final boolean in_On)
	{
		// Every value is set here, so a newly built instance has all five nested settings objects,
		// and each serializes as an object rather than null.
		on = in_On;
		printScreenKey = null;
		// BY_SERIAL is one of the four connection names listed on connectionType. The value is a
		// plain string, so any other spelling is accepted as it stands.
		connectionType = "BY_SERIAL";
		delay = 0;
		askPrintAgain = false;
		printerBluetooth = new PrinterBluetooth();
		printerUSB = new PrinterUSB();
		printerWifi = new PrinterWifi();
		printerSerial = new PrinterSerial();
		printerFormatting = new PrinterFormatting();
		// The EML fields are marked @JsonIgnore, which only Jackson honours. They start null here,
		// and emlCameraScanner keeps the Java default of false.
		emlPrintFile = null;
		emlPrintText = null;

	}

}
