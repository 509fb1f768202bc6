/*
 * Describes the terminal screen: grid size, font, viewport, default colours, cursor colour,
 * scrolling and a colour table, each read and written under the JSON key named in its annotations.
 * Nested sections and the colour array are created with the object, so parsing JSON that omits
 * them keeps usable defaults.
 */
package com.daltevio.library.json.zalbevel.process.display;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({ "Width", "Height", "FontName", "Viewport",
		"DefaultFrgColor", "DefaultBkgColor", "DisplayMono",
		"InverseCursorColor", "Scroll", "Colors" })
public class ProcessDisplayTelnetScreen implements Serializable
{
	private static final long	serialVersionUID	= 3394556907280276617L;

	// Width 80 and Height 24 equal the defaults of the viewport's Columns and Rows.
	@JsonProperty( "Width" )
	@SerializedName( "Width" )
	public int									width						= 80;

	@JsonProperty( "Height" )
	@SerializedName( "Height" )
	public int									height					= 24;

	@JsonProperty( "FontName" )
	@SerializedName( "FontName" )
	public String								fontName					= "LucidaConsole.ttf";

	@JsonProperty( "Viewport" )
	@SerializedName( "Viewport" )
	public ProcessDisplayTelnetScreenViewport			viewport					= new ProcessDisplayTelnetScreenViewport();

	// The JSON key is shortened to "DefaultFrgColor" while the field name is spelled out; the
	// field can be renamed freely, but changing the key string stops existing files from binding.
	@JsonProperty( "DefaultFrgColor" )
	@SerializedName( "DefaultFrgColor" )
	public int									defaultForegroundColor	= 2;

	@JsonProperty( "DefaultBkgColor" )
	@SerializedName( "DefaultBkgColor" )
	public int									defaultBackgroundColor	= 0;

	@JsonProperty( "DisplayMono" )
	@SerializedName( "DisplayMono" )
	public boolean								displayMono				= false;

	@JsonProperty( "InverseCursorColor" )
	@SerializedName( "InverseCursorColor" )
	public String								inverseCursorColor		= "#FF3C33";

	@JsonProperty( "Scroll" )
	@SerializedName( "Scroll" )
	public ProcessDisplayTelnetScreenScroll				scroll					= new ProcessDisplayTelnetScreenScroll();

	@JsonProperty( "Colors" )
	@SerializedName( "Colors" )
	public ProcessDisplayTelnetScreenColors[]			colors					= new ProcessDisplayTelnetScreenColors[0];

}
