/*
 * Names one entry of the screen colour table by number and name with separate R, G and B integers;
 * no field has an initializer, so omitted keys read as 0 or null, and the code applies no range
 * check to the channel values.
 */
package com.daltevio.library.json.zalbevel.process.display;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({ "Number", "Name", "R", "G", "B" })
public class ProcessDisplayTelnetScreenColors implements Serializable
{
	private static final long	serialVersionUID	= 4229592421393262087L;

	@JsonProperty( "Number" )
	@SerializedName( "Number" )
	public int				number;

	@JsonProperty( "Name" )
	@SerializedName( "Name" )
	public String			name;

	@JsonProperty( "R" )
	@SerializedName( "R" )
	public int				r;

	@JsonProperty( "G" )
	@SerializedName( "G" )
	public int				g;

	@JsonProperty( "B" )
	@SerializedName( "B" )
	public int				b;

}
