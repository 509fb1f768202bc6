/*
 * Binds one word to a list of key codes as a JSON pair; unlike its sibling classes, neither field
 * has an initializer, so each one is null when its key is absent from the parsed JSON.
 */
package com.daltevio.library.json.zalbevel.process.display;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({ "Word", "KeyCodes" })
public class ProcessDisplayTactileWordClick implements Serializable
{
	private static final long	serialVersionUID	= -2787560227820313422L;

	@JsonProperty( "Word" )
	@SerializedName( "Word" )
	public String				word;

	@JsonProperty( "KeyCodes" )
	@SerializedName( "KeyCodes" )
	public String[]				keyCodes;

}
