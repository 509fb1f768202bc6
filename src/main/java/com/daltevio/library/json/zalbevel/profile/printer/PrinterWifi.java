package com.daltevio.library.json.zalbevel.profile.printer;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/*
 * {
 * "IPAddress": null,
 * "Port": 0,
 * "Timeout": 0
 * }
 */

@JsonPropertyOrder({ "IPAddress", "Port", "Timeout" })
public class PrinterWifi implements Serializable
{
	// Java serialization version. A fresh instance has a null IPAddress and a Port and Timeout of
	// 0. With default settings Jackson writes the null key while Gson leaves null keys out, so the
	// two outputs differ for an unset address.
	private static final long serialVersionUID = 1180491770736869116L;

	/////////////////////////////////////////////////////////////////////////////////////////
	//
	//		PUBLIC FIELDS
	//
	/////////////////////////////////////////////////////////////////////////////////////////

	// ############# WiFi ###########################

	/** The json property */
	@JsonProperty("IPAddress")
	/** The gson property */
	@SerializedName("IPAddress")
	/** The IP Address associated with the WiFi printing. **/
	public String ipAddress = null;

	/** The json property */
	@JsonProperty("Port")
	/** The gson property */
	@SerializedName("Port")
	/** The Port associated with the WiFi printing. **/
	public int port = 0;

	/** The json property */
	@JsonProperty("Timeout")
	/** The gson property */
	@SerializedName("Timeout")
	/** The Timeout associated with the WiFi printing. **/
	public int timeout = 0;

	/////////////////////////////////////////////////////////////////////////////////////////
	//
	//		CONSTRUCTOR
	//
	/////////////////////////////////////////////////////////////////////////////////////////


	public PrinterWifi()
	{

	}
}
