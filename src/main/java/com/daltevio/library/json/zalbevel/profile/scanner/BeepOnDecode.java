package com.daltevio.library.json.zalbevel.profile.scanner;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Jackson key order for this object, and it matches the field declaration order below.
 */
@JsonPropertyOrder({ "On", "StreamType", "FeedbackMode", "Volume", "Frequency", "Duration", "BeepFile", "Vibrate", "Times" })
public class BeepOnDecode implements Serializable
{
	// Java serialization version, to be changed only when old serialized beep settings should no
	// longer load. StreamType, FeedbackMode and BeepFile start as empty strings and the numbers at
	// 0.
	private static final long serialVersionUID = -8387609223635667847L;

	/////////////////////////////////////////////////////////////////////////////////////////
	//
	//		PUBLIC FIELDS
	//
	/////////////////////////////////////////////////////////////////////////////////////////

	// ############# SDK Beep on decode ###########################

	/** The json property */
	@JsonProperty("On")
	/** The gson property */
	@SerializedName("On")
	public boolean on = false;

	/** The json property */
	@JsonProperty("StreamType")
	/** The gson property */
	@SerializedName("StreamType")
	public String streamType = "";

	/** The json property */
	@JsonProperty("FeedbackMode")
	/** The gson property */
	@SerializedName("FeedbackMode")
	public String feedbackMode = "";

	/** The json property */
	@JsonProperty("Volume")
	/** The gson property */
	@SerializedName("Volume")
	public int volume;

	/** The json property */
	@JsonProperty("Frequency")
	/** The gson property */
	@SerializedName("Frequency")
	public int frequency;

	/** The json property */
	@JsonProperty("Duration")
	/** The gson property */
	@SerializedName("Duration")
	public int duration;

	/** The json property */
	@JsonProperty("BeepFile")
	/** The gson property */
	@SerializedName("BeepFile")
	public String beepFile = "";

	/** The json property */
	@JsonProperty("Vibrate")
	/** The gson property */
	@SerializedName("Vibrate")
	public boolean vibrate;

	/** The json property */
	@JsonProperty("Times")
	/** The gson property */
	@SerializedName("Times")
	public int times;

	/////////////////////////////////////////////////////////////////////////////////////////
	//
	//		CONSTRUCTOR
	//
	/////////////////////////////////////////////////////////////////////////////////////////


	public BeepOnDecode()
	{

	}

	@Override
	public final String toString()
	{
		// Only On and BeepFile are shown. A null beepFile prints as the text null, for example
		// "on: false, file: null".
		return "on: " + on + ", file: " + beepFile;
	}

}
