package com.daltevio.library.json.zalbevel.profile.printer;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/*
 * {
 * "Header": "",
 * "Footer": "",
 * "Clip": {
 * "Row": 0,
 * "Column": 0,
 * "Width": 0,
 * "Height": 0
 * }
 * }
 *
 *
 */

@JsonPropertyOrder({ "Header", "Footer", "Clip" })
public class PrinterFormatting implements Serializable
{
	// Pinned for Java serialization, and changing it breaks reading of previously serialized
	// objects. Header and Footer start as empty strings and Clip as a zeroed clip object, so a
	// fresh instance writes every key with a value. An explicit JSON null for Clip replaces that
	// object with null, so code reading clip must allow for it.
	private static final long serialVersionUID = 1564759880149070409L;

	/////////////////////////////////////////////////////////////////////////////////////////
	//
	//		PUBLIC FIELDS
	//
	/////////////////////////////////////////////////////////////////////////////////////////

	// ############# Bluetooth ET ###########################

	/** The json property */
	@JsonProperty("Header")
	/** The gson property */
	@SerializedName("Header")
	/**
	 * Header text entered will be appended to the start of the printed data.If the header contains '\n' characters, then telnext will interpret the header
	 * as a multi-line text header and convert them to new line characters. If the header contains '\t' characters, then telnext will add tabbed white-space
	 * to the header text.
	 **/
	public String header = "";

	/** The json property */
	@JsonProperty("Footer")
	/** The gson property */
	@SerializedName("Footer")
	/** The footer that should be used for bluetooth et */
	public String footer = "";

	/** The json property */
	@JsonProperty("Clip")
	/** The gson property */
	@SerializedName("Clip")
	/** The clip that should be used for bluetooth et */
	public PrinterFormattingClip clip = new PrinterFormattingClip();

	/////////////////////////////////////////////////////////////////////////////////////////
	//
	//		CONSTRUCTOR
	//
	/////////////////////////////////////////////////////////////////////////////////////////


	public PrinterFormatting()
	{

	}
}
