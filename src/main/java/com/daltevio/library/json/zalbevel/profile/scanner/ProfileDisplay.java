package com.daltevio.library.json.zalbevel.profile.scanner;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({ "DisplayOff", "BrightnessTime", "BrightnessLevel", "UserInterface" })
public class ProfileDisplay implements Serializable
{
	// Java serialization version. DisplayOff is held as an int, so its JSON value is a number.
	// DisplayOff, BrightnessTime and BrightnessLevel all start at 0.
	private static final long serialVersionUID = 7190987373622948816L;

	/////////////////////////////////////////////////////////////////////////////////////////
	//
	//		PUBLIC FIELDS
	//
	/////////////////////////////////////////////////////////////////////////////////////////

	// ############# ProfileDisplay ###########################

	/** The json property */
	@JsonProperty("DisplayOff")
	/** The gson property */
	@SerializedName("DisplayOff")
	/**
	 * -optional- If true, turn off the display every 20 seconds. (accomplished by lowering the display brightness to its lowest value for that device)
	 * If false, display is kept on.
	 **/
	public int displayOff;

	/** The json property */
	@JsonProperty("BrightnessTime")
	/** The gson property */
	@SerializedName("BrightnessTime")
	/** -required-if DisplayOff is true, used otherwise- Number of seconds of user inactivity to wait before turning off display **/
	public int brightnessTime;

	/** The json property */
	@JsonProperty("BrightnessLevel")
	/** The gson property */
	@SerializedName("BrightnessLevel")
	/**
	 * -required - Controls the display's brightness.
	 * 0 is minimum brightness, and 100 is maximum.
	 **/
	public int brightnessLevel;

	/** The json property */
	@JsonProperty("UserInterface")
	/** The gson property */
	@SerializedName("UserInterface")
	/**
	 * -optional - This object controls all actions related to the native user interface.
	 **/
	public ProfileUserInterface userInterface;

	/////////////////////////////////////////////////////////////////////////////////////////
	//
	//		CONSTRUCTOR
	//
	/////////////////////////////////////////////////////////////////////////////////////////


	public ProfileDisplay()
	{

		// Building the nested object here means a default display writes a UserInterface object,
		// with its own Indicators, instead of null. An explicit JSON null still replaces it.
		userInterface = new ProfileUserInterface();
	}

}
