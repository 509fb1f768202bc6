/*
 * Gson-mapped receive intent: the JSON keys Action, Category and HasCategory fill the fields, and
 * keys absent from the JSON leave the empty-string and false defaults.
 */
package com.zalbevel.emulator.service.lua_intent.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This class implements the JSON conversion for Receive intent.
 */
public class ReceiverIntentMain implements Serializable
{
	@SerializedName("Action")
	public String action = "";

	@SerializedName("Category")
	public String category = "";

	@SerializedName("HasCategory")
	public boolean hasCategory = false;

	private static final long serialVersionUID = 3487736760865055839L;

}
