package com.daltevio.library.json.zalbevel.profile.scanner;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Jackson writes keys in this order, which matches the declaration order of the fields.
 */
@JsonPropertyOrder({ "On", "Filter", "UseDeviceMajor", "UnpairAll" })
public class BluetoothHID implements Serializable
{
	// Java serialization version. Filter starts as an empty string here, whereas the printer
	// Bluetooth Filter starts as null, so an unset filter serializes differently in the two
	// sections. Both remaining flags start false.
	private static final long serialVersionUID = 3345975611994517365L;

	/////////////////////////////////////////////////////////////////////////////////////////
	//
	//		PUBLIC FIELDS
	//
	/////////////////////////////////////////////////////////////////////////////////////////

	// ############# BluetoothHID ###########################

	/** The json property */
	@JsonProperty("On")
	/** The gson property */
	@SerializedName("On")
	/** The state of Bluetooth connection (true means connection is enabled). **/
	public boolean on = false;

	/** The json property */
	@JsonProperty("Filter")
	/** The gson property */
	@SerializedName("Filter")
	/** A string used for filtering Bluetooth keyboards when scanning. **/
	public String filter = "";

	/** The json property */
	@JsonProperty("UseDeviceMajor")
	/** The gson property */
	@SerializedName("UseDeviceMajor")
	/** If true, only show devices that are of device major type compatible with Intermec imagers (computers and phones). **/
	public boolean useDeviceMajor;

	/** The json property */
	@JsonProperty("UnpairAll")
	/** The gson property */
	@SerializedName("UnpairAll")
	/** -optional- If true, then remove all paired keyboard devices, otherwise leave paired devices alone. **/
	public boolean unpairAll;

	/////////////////////////////////////////////////////////////////////////////////////////
	//
	//		CONSTRUCTOR
	//
	/////////////////////////////////////////////////////////////////////////////////////////


	public BluetoothHID()
	{

	}
}
