/*
 * Viewport sizing: a cell-size mode string, row and column counts, a font size and a top padding
 * for characters, each with a default.
 */
package com.daltevio.library.json.zalbevel.process.display;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Jackson writes "CharPaddingTop" second, as listed here, even though its field is declared last;
 * the annotation, not declaration order, decides Jackson's output.
 */
@JsonPropertyOrder({ "CellSize", "CharPaddingTop", "Rows", "Columns",
		"FontSize" })
public class ProcessDisplayTelnetScreenViewport implements Serializable
{
	private static final long	serialVersionUID	= -7146752519314147516L;

	@JsonProperty( "CellSize" )
	@SerializedName( "CellSize" )
	public String				cellSize			= "BY_FONT_SIZE";

	@JsonProperty( "Rows" )
	@SerializedName( "Rows" )
	public int					rows				= 24;

	@JsonProperty( "Columns" )
	@SerializedName( "Columns" )
	public int					columns				= 80;

	@JsonProperty( "FontSize" )
	@SerializedName( "FontSize" )
	public int					fontSize			= 20;

	@JsonProperty( "CharPaddingTop" )
	@SerializedName( "CharPaddingTop" )
	public int					charPaddingTop		= 0;


}
