package com.daltevio.library.json.zalbevel.profile.scanner;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Jackson key order for the SDK object. Gson does not read this list, and the fields are declared
 * in another order, with ToggleContinuousKey and SoftTriggerKey right after
 * MaintainOnProfileChange, so Gson output orders keys differently.
 */
@JsonPropertyOrder({ "On", "MaintainOnProfileChange", "ReconnectAfterHeadset", "Readers", "AutoFocus", "Illumination", "SpottingBeam", "PickList",
		"PickListType", "IdleTime", "TurnOffScan", "TurnOffScan", "Continuous", "ToggleContinuousKey", "SoftTriggerKey", "BeepOnDecode", "BeepOnNoDecode" })

public class SDK implements Serializable
{
	// Java serialization version. The nested SDKReader, BeepOnDecode and BeepOnNoDecode types are
	// Serializable too, since a non-serializable member would make serialization throw.
	// MaintainOnProfileChange is a boxed Boolean that starts as null, so it can tell an absent key
	// from an explicit false, and code reading it must handle null before unboxing. PickListType
	// also starts as null.
	private static final long serialVersionUID = -8105829658964960931L;

	/////////////////////////////////////////////////////////////////////////////////////////
	//
	//		PUBLIC FIELDS
	//
	/////////////////////////////////////////////////////////////////////////////////////////

	// ############# SDK ###########################

	/**
	 * The json property
	 *
	 * @see JsonProperty
	 */
	/** The gson property */
	@JsonProperty("On")

	@SerializedName("On")
	/** -optional- If true, then Honeywell will be enable the SDK settings and communicate with any Serial/Bluetooth barcode readers. **/
	public boolean on = false;

	/** The json property */
	@JsonProperty("MaintainOnProfileChange")
	/** The gson property */
	@SerializedName("MaintainOnProfileChange")
	/**
	 * If true, then ensure the SDK is left on when switching to another profile, otherwise follow the SDK On setting in the destination profile.
	 * For advanced users
	 **/
	public Boolean maintainOnProfileChange;

	/** The json property */
	@JsonProperty("ToggleContinuousKey")
	/** The gson property */
	@SerializedName("ToggleContinuousKey")
	/**
	 * -optional empty string-
	 * if not empty then key name corresponds to TelnextKeys.txt, default empty.
	 * A typical string could be prog[?]. When key-down pressed by the user then toggle Continuous mode and state of READERS is not changed.
	 **/
	public String toggleContinuousKey = "";

	/** The json property */
	@JsonProperty("SoftTriggerKey")
	/** The gson property */
	@SerializedName("SoftTriggerKey")
	/**
	 * -optional empty string-
	 * if not empty then key name corresponds to TelnextKeys.txt, default empty.
	 * A typical string could be prog[?]. given key is pressed/released (+400 ms) and data is returned to calling application.
	 **/
	public String softTriggerKey = "";

	/** The json property */
	@JsonProperty("Readers")
	/**
	 * The gson property
	 *
	 * @see SDKReader
	 */
	@SerializedName("Readers")
	/** If Readers exists, then build a given Reader SDK. **/
	public SDKReader[] readers;

	/** The json property */
	@JsonProperty("AutoFocus")
	/** The gson property */
	@SerializedName("AutoFocus")
	public boolean autoFocus;

	/** The json property */
	@JsonProperty("Illumination")
	/** The gson property */
	@SerializedName("Illumination")
	public boolean illumination;

	/** The json property */
	@JsonProperty("SpottingBeam")
	/** The gson property */
	@SerializedName("SpottingBeam")
	public boolean spottingBeam;

	/** The json property */
	@JsonProperty("PickList")
	/** The gson property */
	@SerializedName("PickList")
	public boolean pickList;

	/** The json property */
	@JsonProperty("PickListType")
	/** The gson property */
	@SerializedName("PickListType")
	/** -optional, default EDGE- **/
	public String pickListType;

	/** The json property */
	@JsonProperty("IdleTime")
	/** The gson property */
	@SerializedName("IdleTime")
	public int idleTime;

	/** The json property */
	@JsonProperty("TurnOffScan")
	/** The gson property */
	@SerializedName("TurnOffScan")
	public boolean turnOffScan;

	/** The json property */
	@JsonProperty("ReconnectAfterHeadset")
	/** The gson property */
	@SerializedName("ReconnectAfterHeadset")
	public boolean reconnectAfterHeadset;

	/** The json property */
	@JsonProperty("Continuous")
	/** The gson property */
	@SerializedName("Continuous")
	/** -optional, default is false- If true then reader may take data as soon as possible, without requiring that the trigger-button be pressed. **/
	public boolean continuous;

	/** The json property */
	@JsonProperty("BeepOnDecode")
	/** The gson property */
	@SerializedName("BeepOnDecode")
	/**
	 * The Beep on Decode feature turns on/off a beep when data is returned by the decoder. Options for this feature are:
	 * The On, Vibrate, Times and StreamType features control the beeping or vibration (in case of a hand held device)
	 * notification when a trigger is pressed. Users can change these whenever running telnext.
	 * /remember that any change done by the user can be overwritten by a later telnext profile change/
	 **/
	public BeepOnDecode beepOnDecode;

	/** The json property */
	@JsonProperty("BeepOnNoDecode")
	/** The gson property */
	@SerializedName("BeepOnNoDecode")
	/**
	 * The Beep-on-No-Decode feature turns on/off a beep when data is not returned by a SDK. Options for this feature are:
	 * The On feature controls the beep (in case of a hand held device) when trigger is pressed.
	 * Users can change these whenever running telnext. Note any change done by the user can be overwritten by a later profile change.
	 **/
	public BeepOnNoDecode beepOnNoDecode;

	/////////////////////////////////////////////////////////////////////////////////////////
	//
	//		CONSTRUCTOR
	//
	/////////////////////////////////////////////////////////////////////////////////////////


	public SDK()
	{

		// An empty array rather than null lets callers loop over readers without a null check, and
		// a default instance writes "Readers": []. An explicit JSON null for Readers still leaves
		// null.
		readers = new SDKReader[0];
		// Both default beep objects start with On false, so a new SDK gives no beep on decode or
		// on failed decode until a profile switches them on.
		beepOnDecode = new BeepOnDecode();
		beepOnNoDecode = new BeepOnNoDecode();
	}

}
