package com.daltevio.library.json.zalbevel.profile.printer;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/*
 * {
 * "Port": 0,
 * "Baud": "",
 * "Timeout": 0,
 * "FlowControl": "",
 * "KeepPortOpen": false
 * }
 */

@JsonPropertyOrder({ "Port", "Baud", "Timeout", "FlowControl", "KeepPortOpen" })
public class PrinterSerial implements Serializable
{
	// Java serialization version, kept stable so stored instances stay readable. Baud and
	// FlowControl start as empty strings, not null, while Port and Timeout start at 0.
	// KeepPortOpen here is a boolean, unlike the integer KeepPortOpen in PrinterBluetooth, so the
	// two sections do not share a value shape for that key.
	private static final long serialVersionUID = 943463425085653290L;

	/////////////////////////////////////////////////////////////////////////////////////////
	//
	//		PUBLIC FIELDS
	//
	/////////////////////////////////////////////////////////////////////////////////////////

	// ############# Serial ###########################

	/** The gson property */
	@JsonProperty("Port")
	@SerializedName("Port")
	/** The port that telnext should communicate on **/
	public int port;

	/** The json property */
	@JsonProperty("Baud")
	/** The gson property */
	@SerializedName("Baud")
	/** the rate that data is transferred over serial. **/
	public String baud = "";

	/** The json property */
	@JsonProperty("Timeout")
	/** The gson property */
	@SerializedName("Timeout")
	/** If a transaction is taking longer than x milliseconds then telnext will stop communication. **/
	public int timeout;

	/** The json property */
	@JsonProperty("FlowControl")
	/** The gson property */
	@SerializedName("FlowControl")
	/** The kind of flow controll that should be us like 'RTS/CTS' **/
	public String flowControl = "";

	/** The json property */
	@JsonProperty("KeepPortOpen")
	/** The gson property */
	@SerializedName("KeepPortOpen")
	/** keep the port open for the specified number of minutes after the last use. **/
	public boolean keepPortOpen;

	/////////////////////////////////////////////////////////////////////////////////////////
	//
	//		CONSTRUCTOR
	//
	/////////////////////////////////////////////////////////////////////////////////////////


	public PrinterSerial()
	{

	}
}
