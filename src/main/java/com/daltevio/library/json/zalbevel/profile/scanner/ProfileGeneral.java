package com.daltevio.library.json.zalbevel.profile.scanner;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Jackson key order. Password comes second here but is declared last, and Gson does not read this
 * list, so its key order can differ.
 */
@JsonPropertyOrder({ "AutoSelectProcess", "Password", "CPUAlwaysOn", "StartSessionIfClosed" })
public class ProfileGeneral implements Serializable
{
	// Java serialization version, kept so earlier serialized profiles still load.
	// AutoSelectProcess and Password start as empty strings, which per the field notes leaves
	// those options unused. Both flags start false, so a default profile neither keeps the CPU
	// awake nor starts a session on its own.
	private static final long serialVersionUID = 1530108674205553729L;

	/////////////////////////////////////////////////////////////////////////////////////////
	//
	//		PUBLIC FIELDS
	//
	/////////////////////////////////////////////////////////////////////////////////////////

	// ############# ProfileGeneral ###########################

	/** The json property */
	@JsonProperty("AutoSelectProcess")
	/** The gson property */
	@SerializedName("AutoSelectProcess")
	/**
	 * -optional - If given then pick-out the java process object in the process manager that has the same name as this string and move it to focus.
	 * If empty string then do not use this option.
	 * If no process exists with the given name, then telnext will throw an error, but is otherwise non-fatal.
	 **/
	public String autoSelectProcess = "";

	/** The json property */
	@JsonProperty("CPUAlwaysOn")
	/** The gson property */
	@SerializedName("CPUAlwaysOn")
	/**
	 * -optional - If true, then turn off idle CPU throttling.
	 * If true, then telnext will prevent the CPU from going to a sleep state, otherwise telnext relies on android power management logic to sleep the device.
	 **/
	public boolean cpuAlwaysOn = false;

	/** The json property */
	@JsonProperty("StartSessionIfClosed")
	/** The gson property */
	@SerializedName("StartSessionIfClosed")
	/**
	 * -optional - If true, then do not wait for an open API call to start a session. -optional - If true, then do not wait for an open API call to start a
	 * session.
	 * If true, then telnext will start a Real Time Client session without the user starting a session explicitly through the GUI.
	 **/
	public boolean startSessionIfClosed = false;

	/** The json property */
	@JsonProperty("Password")
	/** The gson property */
	@SerializedName("Password")
	/**
	 * -optional- If not empty then alert the user when a client attempts to open a session without a matching password, strongly recommended to avoid
	 * launching telnext directly.
	 **/
	public String password = "";

	/////////////////////////////////////////////////////////////////////////////////////////
	//
	//		CONSTRUCTOR
	//
	/////////////////////////////////////////////////////////////////////////////////////////


	public ProfileGeneral()
	{

	}

}
