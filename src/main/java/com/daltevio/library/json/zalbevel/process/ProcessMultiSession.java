/*
 * Holds per-session identity and colour settings as JSON strings, with colours written as
 * "#RRGGBB" text, plus transient integer values that neither Gson nor Java serialization reads or
 * writes.
 */
package com.daltevio.library.json.zalbevel.process;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({ "SessionId", "SessionKey", "TextColor",
		"BackgroundColor"
})
public class ProcessMultiSession implements Serializable
{
	private static final long serialVersionUID = 8556356874405598060L;

	@JsonProperty( "SessionId" )
	@SerializedName( "SessionId" )
	public String	sessionId		= "";

	@JsonProperty( "SessionKey" )
	@SerializedName( "SessionKey" )
	public String	sessionKey		= "";

	@JsonProperty( "TextColor" )
	@SerializedName( "TextColor" )
	public String	textColor		= "#000000";

	@JsonProperty( "BackgroundColor" )
	@SerializedName( "BackgroundColor" )
	public String	backgroundColor	= "#FFFFFF";

	public transient int		defaultRowIndex			= -11111;
	public transient int		defaultColumnIndex		= -11111;

	// 0xFF000000 is -16777216 as a signed int and 0xFFFFFFFF is -1; their low 24 bits match the
	// default textColor and backgroundColor strings.
	public transient int		opaqueBlackArgb			= 0xFF000000;
	public transient int		opaqueWhiteArgb			= 0xFFFFFFFF;
}
