/*
 * Maps the "Scripting" JSON section to two fields read and written by both Jackson and Gson.
 */
package com.daltevio.library.json.zalbevel.process;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({ "ErrorDialogs", "ReloadKey" })
public class ProcessScripting implements Serializable
{
	private static final long	serialVersionUID	= 32475010437904940L;

	// Has no initializer, so it is false both on a new instance and when the key is missing from
	// JSON.
	@JsonProperty( "ErrorDialogs" )
	@SerializedName( "ErrorDialogs" )
	public boolean				errorDialogs;

	@JsonProperty( "ReloadKey" )
	@SerializedName( "ReloadKey" )
	public String				reloadKey			= "";

}
