package com.daltevio.library.json.zalbevel.profile.printer;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/*
 * {
 * "Filter": null,
 * "PIN": null,
 * "UseDeviceMajor": false,
 * "AutoConnectMAC": null,
 * "Timeout": 0,
 * "KeepPortOpen": 60,
 * "UnpairAll": false
 * }
 */

@JsonPropertyOrder({ "Filter", "PIN", "UseDeviceMajor", "AutoConnectMAC", "Timeout", "KeepPortOpen", "UnpairAll" })
public class PrinterBluetooth implements Serializable
{
	// Pinned so Java-serialized instances still read back after fields change; a different value
	// makes older serialized data fail with InvalidClassException. When JSON is read into an
	// object built by the no-argument constructor, absent keys keep the initial values below: null
	// for Filter, PIN and AutoConnectMAC, false for both flags, 0 for Timeout and 60 for
	// KeepPortOpen. Jackson writes keys in the order listed above the class, and Gson does not
	// read that annotation.
	private static final long serialVersionUID = -1761864735049356585L;

	/////////////////////////////////////////////////////////////////////////////////////////
	//
	//		PUBLIC FIELDS
	//
	/////////////////////////////////////////////////////////////////////////////////////////

	// ############# Bluetooth ET ###########################

	/** The json property */
	@JsonProperty("Filter")
	/** The gson property */
	@SerializedName("Filter")
	/** When scanning, only attempt to pair with devices containing this string in their Bluetooth device name. **/
	public String filter = null;

	/** The json property */
	@JsonProperty("PIN")
	/** The gson property */
	@SerializedName("PIN")
	/** Use four numeric PIN characters **/
	public String pin = null;

	/** The json property */
	@JsonProperty("UseDeviceMajor")
	/** The gson property */
	@SerializedName("UseDeviceMajor")
	/** When scanning, ignore printers that are not of device major type imaging **/
	public boolean useDeviceMajor = false;

	/** The json property */
	@JsonProperty("UnpairAll")
	/** The gson property */
	@SerializedName("UnpairAll")
	/** Clear list of previously-paired printers before starting scans **/
	public boolean unpairAll = false;

	/** The json property */
	@JsonProperty("Timeout")
	/** The gson property */
	@SerializedName("Timeout")
	/** How long to wait for a connection in seconds **/
	public int timeout = 0;

	/** The json property */
	@JsonProperty("KeepPortOpen")
	/** The gson property */
	@SerializedName("KeepPortOpen")
	/** Time to wait before closing when the port is idle. **/
	public int keepPortOpen = 60;

	// ############# Added for EML support ###########################

	/** The json property */
	@JsonProperty("AutoConnectMAC")
	/** The gson property */
	@SerializedName("AutoConnectMAC")
	/**
	 * MAC address in the format '11:AA:33:BB' of the printer to connect to. If this is set then telnext ignores the 'Filter', 'UseDeviceMajor' and
	 * 'UnpairAll' properties.
	 **/
	public String autoConnectMAC = null;

	/////////////////////////////////////////////////////////////////////////////////////////
	//
	//		CONSTRUCTOR
	//
	/////////////////////////////////////////////////////////////////////////////////////////


	public PrinterBluetooth()
	{

	}
}
