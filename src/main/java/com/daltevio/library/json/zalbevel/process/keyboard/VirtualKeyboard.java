/*
 * Stores the virtual-keyboard options under the VirtualKeyboard key of KeyboardMain, with
 * initialisers giving defaults that survive when the JSON omits a key.
 */
package com.daltevio.library.json.zalbevel.process.keyboard;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Jackson writes keys in this order regardless of the declaration order below; Gson does not read
 * this annotation.
 */
@JsonPropertyOrder({ "On", "VisibleByDefault", "Size", "SlideUsingScreen", "SlideUsingKeyboard", "LandscapeOrientation", "ShowOnKey" })
public class VirtualKeyboard implements Serializable{

	private static final long serialVersionUID = 8475856769889162863L;
	
	@JsonProperty("On")
    @SerializedName("On")
    public boolean on  = false;
	// The two slide flags are boxed Booleans, so a JSON null sets them to null, while the
	// primitive flags cannot hold null.
	@JsonProperty("SlideUsingScreen")
    @SerializedName("SlideUsingScreen")
    public Boolean slideUsingScreen  = Boolean.TRUE;
    @JsonProperty("SlideUsingKeyboard")
    @SerializedName("SlideUsingKeyboard")
    public Boolean slideUsingKeyboard  = Boolean.TRUE;
    @JsonProperty("Size")
    @SerializedName("Size")
    public int size  = 25;
    @JsonProperty("ShowOnKey")
    @SerializedName("ShowOnKey")
    public String showOnKey  = "0000";
    @JsonProperty("VisibleByDefault")
    @SerializedName("VisibleByDefault")
    public boolean visibleByDefault  = false;
    @JsonProperty("LandscapeOrientation")
    @SerializedName("LandscapeOrientation")
    public String landscapeOrientation  = "SIDE";

}
