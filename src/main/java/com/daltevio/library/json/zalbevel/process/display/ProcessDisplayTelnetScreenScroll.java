/*
 * Scrolling settings for the telnet screen: a fixed-mode flag plus two nested objects, a preferred
 * row and column and the minimum spacing from each edge, both built with their defaults when the
 * object is created.
 */
package com.daltevio.library.json.zalbevel.process.display;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({ "FixedMode", "PreferredPosition", "MinSpacingWith" })
public class ProcessDisplayTelnetScreenScroll implements Serializable
{
	private static final long	serialVersionUID	= 3139426408406387493L;


	@JsonProperty( "FixedMode" )
	@SerializedName( "FixedMode" )
	public boolean									fixedMode			= false;


	@JsonProperty( "PreferredPosition" )
	@SerializedName( "PreferredPosition" )
	public ProcessDisplayTelnetScreenScrollPreferredPosition	preferredPosition	= new ProcessDisplayTelnetScreenScrollPreferredPosition();


	// The key "MinSpacingWith" must stay spelled exactly as written for existing JSON to bind.
	@JsonProperty( "MinSpacingWith" )
	@SerializedName( "MinSpacingWith" )
	public ProcessDisplayTelnetScreenScrollMinSpacingWith		minSpacingWith		= new ProcessDisplayTelnetScreenScrollMinSpacingWith();

}
