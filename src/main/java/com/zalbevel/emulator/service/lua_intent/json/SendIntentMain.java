/*
 * Gson-mapped send intent whose action, category, target package, extras, response action, timeout
 * and display mode come from capitalized JSON keys. Keys absent from the JSON keep the
 * initializers: empty strings, an empty extras array, timeout 0, HasCategory false and a null
 * package.
 */
package com.zalbevel.emulator.service.lua_intent.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This class implements the JSON conversion for Send intent.
 */
public class SendIntentMain implements Serializable
{
	/**
	 * Serialization ID.
	 */
	private static final long serialVersionUID = 6257526037831416878L;

	@SerializedName("ProGloveDisplayMode")
	public int proGloveDisplayMode;

	@SerializedName("IntentType")
	public String intentType = "";

	@SerializedName("Action")
	public String action = "";

	@SerializedName("Extras")
	public SendIntentExtra[] extras = new SendIntentExtra[0];

	@SerializedName("ResponseAction")
	public String responseAction = "";

	@SerializedName("Timeout")
	public int timeout = 0;

	@SerializedName("Category")
	public String category = "";

	@SerializedName("HasCategory")
	public boolean hasCategory = false;

	@SerializedName("Package")
	public String toPackage = null;

	/**
	 * Prints only type, action and timeout, e.g. an empty type and action with timeout 0 give
	 * "SendIntentMain: type: , action: , timeout: 0".
	 */
	@Override
	public final String toString()
	{
		return
			"SendIntentMain: type: " + intentType +
			", action: " + action +
			", timeout: " + timeout;
	}
}
