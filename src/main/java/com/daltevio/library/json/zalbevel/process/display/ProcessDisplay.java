/*
 * Groups the display settings into two nested sections, each created with the object, so a missing
 * "TelnetScreen" or "Tactile" key leaves its defaults in place rather than null; both sections
 * nest further objects of their own.
 */
package com.daltevio.library.json.zalbevel.process.display;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({ "TelnetScreen", "Tactile" })
public class ProcessDisplay implements Serializable
{
	private static final long	serialVersionUID	= -5898126918868700946L;

	@JsonProperty( "TelnetScreen" )
	@SerializedName( "TelnetScreen" )
	public ProcessDisplayTelnetScreen	telnetScreen	= new ProcessDisplayTelnetScreen();

	@JsonProperty( "Tactile" )
	@SerializedName( "Tactile" )
	public ProcessDisplayTactile	tactile			= new ProcessDisplayTactile();

}
