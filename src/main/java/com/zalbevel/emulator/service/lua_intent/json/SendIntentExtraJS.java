package com.zalbevel.emulator.service.lua_intent.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This class implements the JSON conversion for JavaScript Send intent extra data.
 */
public class SendIntentExtraJS implements Serializable
{
	@SerializedName("Name")
	public String name = "";

	/**
	 * Because the field is an Object, Gson keeps the parsed JSON type, and JSON numbers become
	 * Double.
	 */
	@SerializedName("Value")
	public Object value = "";

	private static final long serialVersionUID = 5975959797428859282L;
}
