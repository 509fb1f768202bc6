package com.zalbevel.emulator.service.lua_intent.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This class implements the JSON conversion for Send intent extra data.
 */
public class SendIntentExtra implements Serializable
{
	/**
	 * A missing key keeps the empty string, but an explicit JSON null still sets the field to
	 * null.
	 */
	@SerializedName("Name")
	public String name = "";

	@SerializedName("Type")
	public String type = "";

	@SerializedName("Value")
	public String value = "";

	private static final long serialVersionUID = -7649010150890836801L;

}
