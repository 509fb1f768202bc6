package com.daltevio.library.json.zalbevel.profile.printer;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/*
 * {
 * "AutoConnect": false,
 * "Filter": null,
 * "Timeout": 10000,
 * "VendorID": 0,
 * "DeviceClass": 0
 * }
 */

@JsonPropertyOrder({ "AutoConnect", "Filter", "Timeout", "VendorID", "DeviceClass" })
public class PrinterUSB implements Serializable
{
	// Java serialization version, and changing it makes previously serialized instances
	// unreadable. Timeout starts at 10000 milliseconds, which is 10 seconds, and keeps that value
	// whenever the key is absent from JSON read into a default-constructed object. Filter starts
	// as null, AutoConnect as false, and VendorID and DeviceClass as 0. The fields are declared in
	// a different order from the annotation list. That list governs Jackson output, but Gson does
	// not read it, so its key order can differ.
	private static final long serialVersionUID = -3567424574186503083L;

	/////////////////////////////////////////////////////////////////////////////////////////
	//
	//		PUBLIC FIELDS
	//
	/////////////////////////////////////////////////////////////////////////////////////////

	// ############# USB ###########################

	/** The json property */
	@JsonProperty("AutoConnect")
	/** The gson property */
	@SerializedName("AutoConnect")
	/**
	 * If true, then Honeywell will automatically connect to the first available LINE PRINT printer as identified through the Filter setting. If the string
	 * specified by Filter is an empty string or if Filter is not present then Honeywell will connect to the first available device.
	 **/
	public boolean autoConnect = false;

	/** The json property */
	@JsonProperty("Filter")
	/** The gson property */
	@SerializedName("Filter")
	/**
	 * Only auto-connect to USB devices whose USB device name contains the given string in a case-sensitive comparison. The class SDK Setting overrides the
	 * filter setting. -------
	 * `If the filter is "*", then Honeywell will connect to the first printer whose class  is set to 7, according to the USB specification.
	 * This is the way to connect to any printer in any class.`
	 **/
	public String filter = null;

	/** The json property */
	@JsonProperty("DeviceClass")
	/** The gson property */
	@SerializedName("DeviceClass")
	/** If the USB device being filtered has a similar integer value to the class contained here then restrict the filter to those devices as well. **/
	public int deviceClass = 0;

	/** The json property */
	@JsonProperty("VendorID")
	/** The gson property */
	@SerializedName("VendorID")
	/**
	 * USB line-print is a libusb library based operation on a device, A complete description of any USB line-print device includes a 16-bit vendor ID, a
	 * 16-bit product ID, and a vendor name. In the case of both Intermec parts and Honeywell parts whose XPA associates are not reselling the Intermec part,
	 * an Intermec vendor ID -specifically, 5355- is used.
	 **/
	public int vendorID = 0;

	/** The json property */
	@JsonProperty("Timeout")
	/** The gson property */
	@SerializedName("Timeout")
	/**
	 * -optional, if Timeout is not present, libusb's timeout is 0 ms.- Timeout will specify the default timeout in milliseconds for USB data receipt. If a
	 * timeout occurs, then Honeywell will abandon the USB printing operation, very rarely is Timeout ever zero.
	 **/
	public int timeout = 10000;

	/////////////////////////////////////////////////////////////////////////////////////////
	//
	//		CONSTRUCTOR
	//
	/////////////////////////////////////////////////////////////////////////////////////////


	public PrinterUSB()
	{

	}
}
