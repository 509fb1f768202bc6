/*
 * A row and column pair, both 0 by default, read and written under the keys "Row" and "Column" by
 * Jackson and Gson.
 */
package com.daltevio.library.json.zalbevel.process.display;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({ "Row", "Column" })
public class ProcessDisplayTelnetScreenScrollPreferredPosition implements Serializable
{
	private static final long	serialVersionUID	= 2251448130528225511L;

	@JsonProperty( "Row" )
	@SerializedName( "Row" )
	public int					row					= 0;


	@JsonProperty( "Column" )
	@SerializedName( "Column" )
	public int					column				= 0;

}
