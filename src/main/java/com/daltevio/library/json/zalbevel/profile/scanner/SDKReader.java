package com.daltevio.library.json.zalbevel.profile.scanner;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Jackson key order, and it matches the declaration order of the fields.
 */
@JsonPropertyOrder({ "Name", "FriendlyName", "ConnectionType", "On" })
public class SDKReader implements Serializable
{
	// Java serialization version. Name starts as an empty string and On as false, while
	// FriendlyName and ConnectionType start as null.
	private static final long serialVersionUID = 5702727746782475145L;

	/////////////////////////////////////////////////////////////////////////////////////////
	//
	//		PUBLIC FIELDS
	//
	/////////////////////////////////////////////////////////////////////////////////////////

	// ############# SDK Reader ###########################

	/** The json property */
	@JsonProperty("Name")
	/** The gson property */
	@SerializedName("Name")
	/** -optional, used by calling application- A string (optionally containing a pattern to be filled in) used to create the Bluetooth scanner class extended. **/
	public String name = "";

	/** The json property */
	@JsonProperty("FriendlyName")
	/** The gson property */
	@SerializedName("FriendlyName")
	/**
	 * -optional, defaults is Name-
	 * scanners friendly name, defaults to Name. This text may be seen by the user as a terminal emulator session's tray-icon name (if COMPort setting is
	 * enabled and the calling application registers a scanner with this friendly name).
	 **/
	public String friendlyName;

	/** The json property */
	@JsonProperty("ConnectionType")
	/** The gson property */
	@SerializedName("ConnectionType")
	/**
	 * -optional, default is AUTO-
	 * online connection list.
	 * When AUTO is chosen, then the value of telnext Bluetooth settings determine which connection type to use.
	 **/
	public String connectionType;

	/** The json property */
	@JsonProperty("On")
	/** The gson property */
	@SerializedName("On")
	/**
	 * -optional, used by calling application-
	 * if true, then SDK interface is turned on as soon as possible (note that it is "off" by default).
	 * If the system tracks on vs. off calls from calling application and the new setting On is in agreement with the latest on/off call from the calling
	 * application then a no-op is given.
	 **/
	public boolean on = false;

	/////////////////////////////////////////////////////////////////////////////////////////
	//
	//		CONSTRUCTOR
	//
	/////////////////////////////////////////////////////////////////////////////////////////


	public SDKReader()
	{

	}

	// Declared final, so subclasses keep this format.
	@Override
	public final String toString()
	{
		// Nulls print as the text null. A default reader gives ", null, null, false", and Name
		// "scanner" with nothing else set gives "scanner, null, null, false".
		return name + ", " + friendlyName + ", " + connectionType + ", " + on;
	}

}
