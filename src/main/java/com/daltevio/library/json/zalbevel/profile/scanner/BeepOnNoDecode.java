package com.daltevio.library.json.zalbevel.profile.scanner;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({ "On" })
public class BeepOnNoDecode implements Serializable
{
	// Java serialization version, kept so stored instances still load.
	private static final long serialVersionUID = -3072721926105483407L;

	/////////////////////////////////////////////////////////////////////////////////////////
	//
	//		PUBLIC FIELDS
	//
	/////////////////////////////////////////////////////////////////////////////////////////

	// ############# SDK Beep on No decode ###########################

	/** The json property */
	@JsonProperty("On")
	/** The gson property */
	@SerializedName("On")
	/** -optional- Turns on (true) or off (false) a beep notification when decode fails. **/
	public boolean on = false;

	/////////////////////////////////////////////////////////////////////////////////////////
	//
	//		CONSTRUCTOR
	//
	/////////////////////////////////////////////////////////////////////////////////////////


	public BeepOnNoDecode()
	{

	}

	// Declared final, so subclasses cannot change this text.
	@Override
	public final String toString()
	{
		// Prints only the one flag, giving "on: false" for a default instance.
		return "on: " + on;
	}

}
