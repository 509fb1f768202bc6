package com.daltevio.library.json.zalbevel.profile.printer;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/*
 * {
 * "Row": 0,
 * "Column": 0,
 * "Width": 0,
 * "Height": 0
 * }
 *
 */

@JsonPropertyOrder({ "Row", "Column", "Width", "Height" })
public class PrinterFormattingClip implements Serializable
{
	// Java serialization version, to be kept unless the serialized form is meant to break. All
	// four ints default to 0, so a default clip is a region at row 0, column 0 with zero width and
	// height. Height is declared before Width, but the annotation makes Jackson write Width first.
	private static final long serialVersionUID = 2750230159438843798L;

	/////////////////////////////////////////////////////////////////////////////////////////
	//
	//		PUBLIC FIELDS
	//
	/////////////////////////////////////////////////////////////////////////////////////////

	// ############# Bluetooth ET ###########################

	/** The json property */
	@JsonProperty("Row")
	/** The gson property */
	@SerializedName("Row")
	/** The top coordinates of the region that should be used for clip file bluetooth et */
	public int row;

	/** The json property */
	@JsonProperty("Column")
	/** The gson property */
	@SerializedName("Column")
	/** The left coordinates of the region that should be used for clip file bluetooth et */
	public int column;

	/** The json property */
	@JsonProperty("Height")
	/** The gson property */
	@SerializedName("Height")
	/** The height of the region that should be used for clip file bluetooth et */
	public int height;

	/** The json property */
	@JsonProperty("Width")
	/** The gson property */
	@SerializedName("Width")
	/** The width of the region that should be used for clip file bluetooth et */
	public int width;

	/////////////////////////////////////////////////////////////////////////////////////////
	//
	//		CONSTRUCTOR
	//
	/////////////////////////////////////////////////////////////////////////////////////////


	public PrinterFormattingClip()
	{

	}
}
