/*
 * Maps touch and click behaviour settings to JSON, with scalar defaults and an empty list of
 * word-to-key bindings.
 */
package com.daltevio.library.json.zalbevel.process.display;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({ "ScanByClick", "KeyOnDoubleClick", "FnKeyByClick",
		"KeyByWordClick", "OnDrag" })
public class ProcessDisplayTactile implements Serializable
{
	private static final long	serialVersionUID	= 1162760333744658934L;

	@JsonProperty( "ScanByClick" )
	@SerializedName( "ScanByClick" )
	public boolean			scanByClick					= false;


	// Kept as a string, not a number, so the four-character default "0000" keeps its leading zeros
	// in JSON.
	@JsonProperty( "KeyOnDoubleClick" )
	@SerializedName( "KeyOnDoubleClick" )
	public String			keyOnDoubleClick			= "0000";


	@JsonProperty( "FnKeyByClick" )
	@SerializedName( "FnKeyByClick" )
	public boolean			fnKeyByClick				= false;


	// Empty by default; each entry is a ProcessDisplayTactileWordClick, whose own fields default
	// to null.
	@JsonProperty( "KeyByWordClick" )
	@SerializedName( "KeyByWordClick" )
	public ProcessDisplayTactileWordClick[]	keyByWordClick			= new ProcessDisplayTactileWordClick[0];


	@JsonProperty( "OnDrag" )
	@SerializedName( "OnDrag" )
	public String			onDrag						= "SCROLL";


}
