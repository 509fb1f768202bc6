/*
 * Four edge spacings, one per side, each 3 when the object is created or its key is missing from
 * JSON. Jackson writes them top, right, bottom, left, matching the field declarations.
 */
package com.daltevio.library.json.zalbevel.process.display;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({ "TopEdge", "RightEdge", "BottomEdge", "LeftEdge" })
public class ProcessDisplayTelnetScreenScrollMinSpacingWith implements Serializable
{
	private static final long	serialVersionUID	= -1188604622866306763L;


	@JsonProperty( "TopEdge" )
	@SerializedName( "TopEdge" )
	public int					topEdge					= 3;


	@JsonProperty( "RightEdge" )
	@SerializedName( "RightEdge" )
	public int					rightEdge				= 3;


	@JsonProperty( "BottomEdge" )
	@SerializedName( "BottomEdge" )
	public int					bottomEdge			= 3;


	@JsonProperty( "LeftEdge" )
	@SerializedName( "LeftEdge" )
	public int					leftEdge				= 3;

}
